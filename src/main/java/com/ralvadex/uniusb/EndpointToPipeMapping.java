/*
 * Maps endpoint addresses to pipe numbers in a raw HashMap; getPipe throws NullPointerException
 * for an endpoint never added.
 */
package com.ralvadex.uniusb;

import java.util.HashMap;

public class EndpointToPipeMapping
{
  public void addMapping(int pipe, short endpoint)
  {
    mappings.put(new Integer(endpoint), new Integer(pipe));
  }

  public int getPipe(short endpoint)
  {
    return ((Integer)mappings.get(new Integer(endpoint))).intValue();
  }
  
  private HashMap mappings = new HashMap();
}
