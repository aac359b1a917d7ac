package com.ralvadex.omnidriver.features.currentout;

import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * An implementation of CurrentOut that controls the LS450 DAC.
 *
 */
public class CurrentOutImpl_LS450 extends SingleStrobeImpl implements CurrentOutGUIProvider
{
	protected String featurePath = "currentout.CurrentOutPanel";
  private USBEndpointDescriptor dataOutEndPoint = null;
  private Integer lastCounts = null;
  private int MIN_COUNTS = 0;
  private int MAX_COUNTS = 65535;
  private int COUNTS_STEP = 1;

	public CurrentOutImpl_LS450(USBInterface usbInt, USBEndpointDescriptor endPoint)
	{
		super(usbInt);
    dataOutEndPoint = endPoint;
	}
  /**
   * returns last value set or null
   * @return value set or null
   */
  public Integer getDACCounts(){
    return lastCounts;
  }
  /**
   * gets the min allowable count
   */
  public int getDACMinimum(){
    return MIN_COUNTS;
  }
  /**
   * gets the max allowable count
   */
  public int getDACMaximum(){
    return MAX_COUNTS;
  }
  /**
   * gets the recommended increment of counts
   */
  public int getDACIncrement(){
    return COUNTS_STEP;
  }
	/**
	 * sets the DAC to output counts (no scaling)
	 * @param counts the output you want
	 * @throws IOException on communication failure
	 */
	public void setDACCounts(int counts) throws IOException
	{
    // Locking the shared buffer keeps concurrent calls from mixing their bytes. lastCounts changes
    // only after bulkOut returns, so a failed write leaves the previous value.
    synchronized(out){
      out[0] = 0x25;
      // Only the low 16 bits of counts are sent, low byte first. For example, 1000 (0x03E8) is
      // sent as 0xE8 then 0x03.
      out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));
      out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
      usb.bulkOut(dataOutEndPoint, out, 3);
      lastCounts = new Integer(counts);
    }
	}
  /**
   * Linear over 0..MAX_COUNTS. 0 gives 4 mA, 65535 gives 20 mA, and 32768 gives about 12.0 mA.
   */
  public double analogOutCountsToMilliamps(int counts)
  {
    //4 mA to 20 mA over this range
    return 16.0*counts/MAX_COUNTS + 4;
  }
  public String [] getFeatureGUIClassnames()
  {
    return new String[] { panelPath + "." + featurePath };
  }
}
