/*
 * Has no fields or logic beyond an empty public no-argument constructor.
 */
package com.ralvadex.omnidriver.accessories.mikropack.devices;

/**
 * Demonstration of the controller
 **/
 
public class HL2000HP232 {

   public HL2000HP232() {
   }
   private static String __extern__ = "__extern__\n<init>,()V\n";
}
