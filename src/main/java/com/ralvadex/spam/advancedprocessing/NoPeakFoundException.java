package com.ralvadex.spam.advancedprocessing;

/**
 * <p>Description: Exception class for when a peak is looked for but not found</p>
 */

public class NoPeakFoundException extends Exception {

  public NoPeakFoundException(String detail) {
    super(detail);
  }

  /*
   * DO NOT EDIT AFTER THIS LINE
   */
  private static String __extern__ = "__extern__\n<init>,(Ljava/lang/String;)V\n";

}
