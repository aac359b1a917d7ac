/*
 * A static registry keyed by device ID that holds each device's EndpointToPipeMapping. getPipe
 * delegates to that mapping and throws NullPointerException for a device never added or already
 * removed.
 */
package com.ralvadex.uniusb;

import java.util.HashMap;

public class UniUSBPipeManager
{
  public static void addDeviceMapping(long devID, EndpointToPipeMapping mapping)
  {
    mappings.put(new Long(devID), mapping);
  }
  
  public static int getPipe(long devID, short endpoint)
  {
    return ((EndpointToPipeMapping)mappings.get(new Long(devID))).getPipe(endpoint);
  }
  
  public static void removeDeviceMapping(long devID)
  {
    mappings.remove(new Long(devID));
  }
  
  private static HashMap mappings = new HashMap();
}
