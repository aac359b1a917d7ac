package com.ralvadex.omnidriver.accessories.mikropack.commands.getactualhomingstatus;

import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;

import java.io.IOException;

/*******************************************************************************
*** Getting the actual homing status
***
*** This command ("GAHS") reports the signals at the homing and limit switch
*** inputs. The reply is read as alphanumeric characters, one per flag in
*** the order HA, HL, HN, HB, HD, where '1' means the flag is set.
***
*******************************************************************************/
public interface GetActualHomingStatus
   {
   /**
    * Holds one flag per reply character. A new instance has all five flags false, which is also
    * the result for an empty reply.
    */
   public static class ActualHomingStatus
      {
      public boolean HA;
      public boolean HL;
      public boolean HN;
      public boolean HB;
      public boolean HD;
      
      /**
       * This does not override toString, so printing or concatenating the object does not use this
       * text.
       */
      public String getString()
         {
         return new String( "HA:" + HA + "  HL:" + HL + "  HN:" + HN + "  HB:" + HB + "  HD:" + HD );
         }
      }
   
   public ActualHomingStatus getActualHomingStatus( Node node ) throws IOException;
   }
