package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollerserialnumber;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*******************************************************************************
*** Getting the controller serial number
***
*** This command ("GSER") returns the serial number in alphanumeric characters.
***
*******************************************************************************/
public interface GetControllerSerialNumber
   {
   /**
    * The reply text is passed back as the serial number, with no parsing into another type.
    */
   public String getControllerSerialNumber( Node node ) throws IOException;
   }
