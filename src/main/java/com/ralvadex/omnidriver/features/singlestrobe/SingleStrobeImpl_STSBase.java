/*
 * Keeps a strobe's high and low delays in microseconds and sends them to the device as a delay and
 * a width through the inherited setSingleStrobeDelay and setSingleStrobeWidth. The delay is the
 * high value and the width is low minus high, so each setter refuses a value that would make the
 * width negative.
 */
package com.ralvadex.omnidriver.features.singlestrobe;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.sts.STSBase;

import java.io.IOException;

public class SingleStrobeImpl_STSBase extends SingleStrobeImpl_OBP
{
    private int highDelay_usec = 10;
    private int lowDelay_usec = 20;
    private static final int DELAY_MINIMUM_USEC = 5; 
    private static final int DELAY_MAXIMUM_USEC = 335500;
    private static final int DELAY_INCREMENT_USEC = 1;
    private static final int COUNTS_PER_USEC = 1;

	public SingleStrobeImpl_STSBase(STSBase sts, USBInterface usbInt)
	{
		super(sts, usbInt);
	}

    public int getSingleStrobeHigh() throws IOException
    {
        return this.highDelay_usec;
    }
    
    public void setSingleStrobeHigh(int counts) throws IOException
    {
        // A high above the current low is ignored with no error. With low 20 and a request of 15,
        // the delay becomes 15 and the width 20 - 15 = 5.
        if (counts/COUNTS_PER_USEC > lowDelay_usec) {
            return;
        }
        this.highDelay_usec = counts/COUNTS_PER_USEC;
        setSingleStrobeDelay(this.highDelay_usec);
        setSingleStrobeWidth(lowDelay_usec - highDelay_usec);
    }
    
    public int getSingleStrobeLow() throws IOException
    {
        return this.lowDelay_usec;
    }
    
    public void setSingleStrobeLow(int counts) throws IOException
    {   
        // A low below the current high is ignored. With high 10 and a request of 100, only the
        // width is resent, as 90; the delay stays as it was.
        if (counts/COUNTS_PER_USEC < highDelay_usec) {
            return;
        }
        this.lowDelay_usec = counts/COUNTS_PER_USEC;
        int width_usec = (this.lowDelay_usec - this.highDelay_usec); 
        setSingleStrobeWidth(width_usec);
    }

    public double getSingleStrobeCountsToMicros(int counts)
    {
        return counts / COUNTS_PER_USEC;
    }

	private static String __extern__ = "__extern__\n" +
			"<init>,(Lcom/ralvadex/omnidriver/spectrometer/sts/STSBase;Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
			"getSingleStrobeHigh,()I\n" +
			"setSingleStrobeHigh,(I)V\n" +
			"getSingleStrobeLow,()I\n" +
			"setSingleStrobeLow,(I)V\n" +
			"getSingleStrobeCountsToMicros,(I)D\n";
	
}
