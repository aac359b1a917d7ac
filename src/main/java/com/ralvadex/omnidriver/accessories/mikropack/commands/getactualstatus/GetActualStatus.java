package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*******************************************************************************
*** Getting the actual status data
***
*** This command ("GAST") delivers the status of controller data.
***
*** Queries occur in alphanumeric characters, where '1' means set:
***
***   Character 1    Limit switch 2 input high
***   Character 2    Limit switch 3 input high
***   Character 3    Clockwise rotation with positive values
***   Character 4    Homing mode active
***
*******************************************************************************/
public interface GetActualStatus
   {
   /**
    * Fields follow reply characters one to four in the order listed above. A new instance has
    * every flag false.
    */
   public static class ActualStatus
      {
      public boolean limitSwitch2High;
      public boolean limitSwitch3High;
      public boolean clockwiseRotationWithPositiveValues;
      public boolean homingActive;
      
      /**
       * Writes one "name: value" line per flag, and every line ends in a newline, including the
       * last.
       */
      public String toString()
         {
         return new String( "limitSwitch2High: " + limitSwitch2High + "\n" +
            "limitSwitch3High: " + limitSwitch3High + "\n" +
            "clockwiseRotationWithPositiveValues: " + clockwiseRotationWithPositiveValues + "\n" +
            "homingActive: " + homingActive + "\n" );
         }
      }
   
   public ActualStatus getActualStatus( Node node ) throws IOException;
   }
