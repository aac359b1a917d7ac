/*
 * Holds a continuous strobe delay for a device reached either over USB or over a socket, and turns
 * it into a 17-byte command that each transport sends. The abstract base keeps the delay in
 * microseconds, reports fixed range constants and builds the message in the shared out buffer. The
 * nested USB and Network classes supply the in and out buffers in their constructors. They
 * override setContinuousStrobeDelay to store the value through the base, then build and send the
 * message while holding the lock on out. Mode type, delay after integration and enable do nothing,
 * and their getters return constants.
 */
package com.ralvadex.omnidriver.features.continuousstrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;

/**
 * <P>
 * The Class ContinuousStrobeImpl_Jaz.
 * </P>
 */
public abstract class ContinuousStrobeImpl_Jaz implements ContinuousStrobeGUIProvider
{
  /**
   * Multiplies microseconds into counts when building the message, and divides counts back into
   * microseconds in continuousStrobeCountsToMicros. For example, 1000 µs becomes 12000 counts.
   */
  private static double countsToMicros = 12.0;
  private static final int CONTINUOUS_STROBE_MIN = 0;
  /**
   * 0x15555555 times 12 is 0xFFFFFFFC, the largest multiple of 12 that fits in 32 unsigned bits.
   */
  private static final int CONTINUOUS_STROBE_MAX = 0x15555555;
  private static final int CONTINUOUS_STROBE_STEP = 0x00000001;
  /**
   * Null until the first setContinuousStrobeDelay call, so getContinuousStrobeDelay returns null
   * before then.
   */
  private Integer strobeDelay = null;
  
  /**
   * Set only by the subclass constructors. The out array is both the message buffer and the lock
   * held while a message is built and sent. It must hold at least 17 bytes, because that many are
   * sent.
   */
  protected byte[] in;
  protected byte[] out;
  
	protected String featurePath = "continuousstrobe.ContinuousStrobePanel";
  protected String panelPath = "com.ralvadex.omnidriver.guisupport.features";  


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousStrobeDelay(int)
   */
  public void setContinuousStrobeDelay(int delayMicros) throws IOException
  {
    // Stores the value as given, without applying the minimum and maximum getters. The base class
    // itself sends nothing.
    strobeDelay = new Integer(delayMicros);
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelay()
   */
  public Integer getContinuousStrobeDelay()
  {
    return strobeDelay;
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMinimum()
   */
  public int getContinuousStrobeDelayMinimum()
  {
    return CONTINUOUS_STROBE_MIN;
  }

  
  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayMaximum()
   */
  public int getContinuousStrobeDelayMaximum()
  {
    return CONTINUOUS_STROBE_MAX;
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousStrobeDelayIncrement(int)
   */
  public int getContinuousStrobeDelayIncrement(int magnitude)
  {
    return CONTINUOUS_STROBE_STEP;
  }


  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#continuousStrobeCountsToMicros(int)
   */
  public double continuousStrobeCountsToMicros(int counts)
  {
    return (double)counts / countsToMicros;
  }
  

  /* (non-Javadoc)
   * @see com.ralvadex.omnidriver.interfaces.FeatureGUIProvider#getFeatureGUIClassnames()
   */
  public java.lang.String[] getFeatureGUIClassnames()
  {
    return new String[] {panelPath + "." + featurePath};
  }
  

  public static class USB extends ContinuousStrobeImpl_Jaz
  {
  
    private USBInterface usb;
    private static final short DATA_OUT = 0x01;
    private static final short LOW_SPEED_DATA_IN = 0x81;
    private static final short MAX_PACKET_SIZE = 0x200;
    private USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor(
        (byte)7,
        (byte)5,
        DATA_OUT,
        (byte)2,
        MAX_PACKET_SIZE,
        (byte)0);  
    private USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor(
        (byte)7,
        (byte)5,
        LOW_SPEED_DATA_IN,
        (byte)2,
        MAX_PACKET_SIZE,
        (byte)0);

    
    /**
     * <P>
     * Instantiates a new usb.
     * </P>
     * @param usbInt the usb interface for the parent provider
     */
    public USB(USBInterface usbInt)
    {
      
      usb = usbInt;
      
      in = usb.getInputBuffer();
      // Both buffers come from the USB interface, so any other code that locks the same output
      // array waits while this class sends.
      out = usb.getOutputBuffer();
    }
    
    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousStrobeDelay(int)
     */
    public void setContinuousStrobeDelay(int delayMicros) throws IOException
    {
      super.setContinuousStrobeDelay(delayMicros);
      
      // Holding the lock across building and sending keeps another thread using the same buffer
      // from overwriting the message before bulkOut reads it.
      synchronized (out)
      {
        int length = setupSetDelayMessage(delayMicros);
        // Sends the message on the bulk OUT endpoint described by dataOutEndPoint; no reply is
        // read.
        usb.bulkOut(dataOutEndPoint, out, length);
      }
    }

    @Override
    public void setContinuousStrobePeriod(int duration) throws IOException
    {
        // Strobe period is not available on this transport; every call throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
  }


  public static class Network extends ContinuousStrobeImpl_Jaz
  {
    private Socket socket;
        
    /**
     * <P>Instantiates a new network instance of the impl.</P>
     * 
     * @param sock the socket connection
     * @param inputBuffer the buffer for data read from the device
     * @param outputBuffer the buffer for data written to the device
     */
    public Network(Socket sock, byte[] inputBuffer, byte[] outputBuffer)
    {
      socket = sock;
      
      in = inputBuffer;
      out = outputBuffer;
    }


    /* (non-Javadoc)
     * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousStrobeDelay(int)
     */
    public void setContinuousStrobeDelay(int delayMicros) throws IOException
    {
      super.setContinuousStrobeDelay(delayMicros);

      synchronized (out)
      {
        int length = setupSetDelayMessage(delayMicros);
        // Writes the same 17 bytes straight to the socket's output stream; no reply is read.
        socket.getOutputStream().write(out, 0, length);
      }
    }

    @Override
    public void setContinuousStrobePeriod(int duration) throws IOException
    {
        // As with the USB transport, every period call throws UnsupportedOperationException.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getContinuousStrobePeriod()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
  }
	
	/**
	 * Setup set delay message.
	 *
	 * @param delayMicros the delay micros
	 * @return the number of bytes of the message to send
	 */
	protected int setupSetDelayMessage(int delayMicros)
	{
    // Clear the output buffer
    for(int i = 0; i < out.length; i++)
    {
      // Zeroing the whole buffer makes bytes 6 to 16 of the sent message zero, since only bytes 0
      // to 5 are set below.
      out[i] = 0;
    }
		
    // Math.rint rounds to the nearest whole count, and the int cast keeps the low 32 bits of the
    // long. The maximum delay therefore gives 0xFFFFFFFC, which is negative as an int.
    int counts = (int)(long)Math.rint(delayMicros*countsToMicros);

    // Command bytes followed by the counts, most significant byte first
    out[0] = (byte)0xc7;
    out[1] = (byte)0x66;
    // For 1000 µs the counts are 0x00002EE0, so bytes 2 to 5 become 00 00 2E E0.
    out[2] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(counts));
    out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(counts));
    out[4] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(counts));
    out[5] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(counts));

    // The message length is fixed, whatever the size of the buffer.
    return 17;
	}
	
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousModeType(boolean)
	 */
	public void setContinuousModeType(boolean mode) throws IOException
    {
    }
	
	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousModeType()
	 */
	public boolean getContinuousModeType() {
		// Always false, because the setter above stores no mode.
		return false;
	}

	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setDelayAfterIntegration(int)
	 */
	public void setDelayAfterIntegration(int delay) throws IOException
    {
	}

	
	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getDelayAfterIntegration()
	 */
	public int getDelayAfterIntegration() {
		// Always 0, because the setter above keeps nothing.
		return 0;
	}


	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#setContinuousEnable(boolean)
	 */
	public void setContinuousEnable(boolean value)
	{
	}


	/* (non-Javadoc)
	 * @see com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe#getContinuousEnable()
	 */
	public boolean getContinuousEnable()
	{
		// Always false, because setContinuousEnable does nothing.
		return false;
	}
  
}
