package com.ralvadex.omnidriver.accessories.mikropack.commands.getcurrentactualvelocity;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*******************************************************************************
*** Getting the current actual velocity
***
*** This command ("GN") delivers the current actual velocity of the motor
*** as an integer.
***
*******************************************************************************/
public interface GetCurrentActualVelocity
   {
   /**
    * The value is whatever integer the controller reports, and its sign is kept.
    */
   public int getCurrentActualVelocity( Node node ) throws IOException;
   }
