package com.ralvadex.omnidriver.accessories.mikropack.commands.getcontrollertype;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*******************************************************************************
*** Getting the controller type
***
*** This command ("GTYP") returns the controller type in alphanumeric characters.
***
*******************************************************************************/
public interface GetControllerType
   {
   /**
    * The reply text is passed back as the type, with no parsing into another type.
    */
   public String getControllerType( Node node ) throws IOException;
   }
