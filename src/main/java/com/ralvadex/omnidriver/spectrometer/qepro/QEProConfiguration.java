package com.ralvadex.omnidriver.spectrometer.qepro;

import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.IOException;

/**
 * This class handles the reading and writing of spectrometer configurations for the QEPro spectrometers.
 * @see Configuration
 */
public class QEProConfiguration
    extends Configuration
{
	   
/**
 * <code>QEProConfiguration.QEProConfiguration</code> creates a default <code>QEProConfiguration</code>.
 * @param spec
 * @throws IOException
 * @see Configuration
 */
    public QEProConfiguration(Spectrometer spec)
    throws java.io.IOException
    {
    	super(spec);
    }
	
/**
 * <code>QEProConfiguration.getConfigurationFromSpectrometer</code> updates the configuration with the information from the spectrometer.
 * @throws IOException
 * @see Configuration
 */
    public void getConfigurationFromSpectrometer()
    throws java.io.IOException
    {
    	// A new bench replaces the old one, so unsaved changes to the previous bench are lost; the
    	// cast below always succeeds because the object was just made.
    	bench = new QEProBench();
    	QEProBench bench = (QEProBench) this.bench;
    	bench.setSlitSize(readBenchSlitWidth());
    	bench.setFilterWavelength(readBenchFilter());
    	bench.setGrating(readBenchGrating());
    	bench.setID(readBenchID());
    	bench.setSerialNumber(readBenchSerialNumber());
        // Fields are read in the same order that setConfigurationToSpectrometer writes them.
        detector.setSerialNumber(readDetectorSerialNumber());
    }

/**
 * <code>QEProConfiguration.setConfigurationToSpectrometer</code> writes the configuration to the spectrometer.
 * @throws IOException
 * @see Configuration
 */
    public void setConfigurationToSpectrometer()
    throws java.io.IOException
    {
    	writeBenchSlitWidth();
    	writeBenchFilter();
    	writeBenchGrating();
    	writeBenchID();
    	writeBenchSerialNumber();
    	writeDetectorSerialNumber();
    }

/**
 * <code>QEProConfiguration.readBenchID</code> reads the bench ID.
 * @return The bench ID as an ASCII string.
 * @throws IOException
 */
    private String readBenchID()
    	throws java.io.IOException
    {
    	// Other spectrometer types give null, but a QEPro that reports no data gives "", so
    	// callers can tell the two cases apart.
    	if (spectrometer instanceof QEPro)
    	{
    		byte[] benchID = ((QEPro)spectrometer).readBenchID();
    		if (benchID == null) return "";
    		String retval = new String();
    		// Each byte becomes one char with no charset decoding: zero padding stays in the
    		// string, and bytes above 0x7F sign-extend to U+FF80 through U+FFFF.
    		for (int i=0;i<benchID.length;i++)
    		    retval += (char)benchID[i];
    		return retval;
     	}
    	return null;
    }

/**
 * <code>QEProConfiguration.writeBenchID</code> writes the bench ID
 * @throws IOException
 */
    private void writeBenchID()
    throws java.io.IOException
    {
    	// The cast runs before the QEPro check, so bench must be a QEProBench or null whatever the
    	// spectrometer type.
    	QEProBench bench = (QEProBench) this.bench;
    	if (spectrometer instanceof QEPro)
    	{
    		String id = bench.getID();
    		if (null != id)
    		{
    			// Characters outside US-ASCII are encoded as '?', so such text does not survive a
    			// write followed by a read.
    			byte[] bytes = id.getBytes("US-ASCII");
    			((QEPro)spectrometer).writeBenchID(bytes);
    		}
    	}
    }
    
/**
 * <code>QEProConfiguration.readBenchSerialNumber</code> reads the bench serial number.
 * @return The bench serial number as an ASCII string.
 * @throws IOException
 */
    private String readBenchSerialNumber()
    	throws java.io.IOException
    {
    	if (spectrometer instanceof QEPro)
    	{
    		byte[] sn = ((QEPro)spectrometer).readBenchSerialNumber();
    		// Same rule as readBenchID: null for other types, "" when a QEPro reports no data.
    		if (sn == null) return "";
    		String retval = new String();
    		for (int i=0; i<sn.length; i++)
    		    retval += (char)sn[i];
    		return retval;
     	}
    	return null;
    }

/**
 * <code>QEProConfiguration.writeBenchSerialNumber</code> writes the detector's serial number into the bench serial number slot.
 * @throws IOException
 */
    private void writeBenchSerialNumber()
    throws java.io.IOException
    {
    	if (spectrometer instanceof QEPro)
    	{
    		// Takes the detector's serial number, as the method comment states, not a value from
    		// the bench.
    		String sn = detector.getSerialNumber();
    		if (null != sn)
    		{
    			byte[] bytes = sn.getBytes("US-ASCII");
    			((QEPro)spectrometer).writeBenchSerialNumber(bytes);
    		}
    	}
    }
    
/**
 * <code>QEProConfiguration.readDetectorSerialNumber</code> reads the Detector serial number.
 * @return The Detector serial number as an ASCII string.
 * @throws IOException
 */
    private String readDetectorSerialNumber()
    throws java.io.IOException
    {
    	if (spectrometer instanceof QEPro)
    	{
    		byte[] sn = ((QEPro)spectrometer).readDetectorSerialNumber();
    		// Same rule as readBenchID: null for other types, "" when a QEPro reports no data.
    		if (sn == null) return "";
    		String retval = new String();
    		for (int i=0; i<sn.length; i++)
    		    retval += (char)sn[i];
    		return retval;
     	}
    	return null;
    }

/**
 * <code>QEProConfiguration.writeDetectorSerialNumber</code> writes the Detector serial number.
 * @throws IOException
 */
    private void writeDetectorSerialNumber()
    throws java.io.IOException
    {
    	if (spectrometer instanceof QEPro)
    	{
    		String sn = detector.getSerialNumber();
    		if (null != sn)
    		{
    			byte[] bytes = sn.getBytes("US-ASCII");
    			((QEPro)spectrometer).writeDetectorSerialNumber(bytes);
    		}
    	}
    }


/**
 * <code>QEProConfiguration.readBenchSlitWidth</code> reads the bench slit width.
 * @return The bench slit width as a microns string.
 * @throws IOException
 */
    private String readBenchSlitWidth()
    throws java.io.IOException
    {
    	if (spectrometer instanceof QEPro)
    	{
    		// A missing width gives null here, not the "" that the byte-array fields give.
    		Integer width = ((QEPro)spectrometer).readSlitWidthMicrons();
    		if ( null == width )
    			return null;
    		else
    			return width.toString();
    	}
    	return null;
    }
    
    
/**
 * <code>QEProConfiguration.writeBenchSlitWidth</code> writes the bench slit width.
 * @throws IOException
 */
    private void writeBenchSlitWidth()
    throws java.io.IOException
    {
    	QEProBench bench = (QEProBench) this.bench;
    	if (spectrometer instanceof QEPro)
    	{
    		String slit = bench.getSlitSize();
    		if ( null != slit )
    		{
	    		try
	    		{
	    			// The slit must be a decimal whole number from -32768 to 32767; anything else
	    			// is printed and skipped without throwing, so the remaining writes in
	    			// setConfigurationToSpectrometer still run.
	    			short value = Short.parseShort(slit);
	    			((QEPro)spectrometer).writeSlitWidthMicrons(value);
	    		}
				catch (NumberFormatException ioe)
				{
					ioe.printStackTrace();
				}
    		}
    	}
    }
    
/**
 * <code>QEProConfiguration.readBenchFilter</code> reads the bench Filter.
 * @return The bench Filter as an ASCII string.
 * @throws IOException
 */
    private String readBenchFilter()
    	throws java.io.IOException
    {
    	if (spectrometer instanceof QEPro)
    	{
    		byte[] filter = ((QEPro)spectrometer).readFilter();
    		// Same rule as readBenchID: null for other types, "" when a QEPro reports no data.
    		if (filter == null) return "";
    		String retval = new String();
    		for (int i=0;i<filter.length;i++)
                retval += (char)filter[i];
    		return retval;
     	}
    	return null;
    }
    
/**
 * <code>QEProConfiguration.writeBenchFilter</code> writes the bench Filter
 * @throws IOException
 */
    private void writeBenchFilter()
    throws java.io.IOException
    {
    	QEProBench bench = (QEProBench) this.bench;
    	if (spectrometer instanceof QEPro)
    	{
    		String filter = bench.getFilterWavelength();
    		if (null != filter)
    		{
    			byte[] bytes = filter.getBytes("US-ASCII");
    			((QEPro)spectrometer).writeFilter(bytes);
    		}
    	}
    }
    
/**
 * <code>QEProConfiguration.readBenchGrating</code> reads the bench Grating.
 * @return The bench Grating as an ASCII string.
 * @throws IOException
 */
    private String readBenchGrating()
    	throws java.io.IOException
    {
    	if (spectrometer instanceof QEPro)
    	{
    		byte[] grating = ((QEPro)spectrometer).readGrating();
    		// Same rule as readBenchID: null for other types, "" when a QEPro reports no data.
    		if (grating == null) return "";
    		String retval = new String();
    		for (int i=0;i<grating.length;i++)
                retval += (char)grating[i];
    		return retval;
     	}
    	return null;
    }
    
/**
 * <code>QEProConfiguration.writeBenchGrating</code> writes the bench Grating
 * @throws IOException
 */
    private void writeBenchGrating()
    throws java.io.IOException
    {
    	QEProBench bench = (QEProBench) this.bench;
    	if (spectrometer instanceof QEPro)
    	{
    		String grating = bench.getGrating();
    		if (null != grating)
    		{
    			byte[] bytes = grating.getBytes("US-ASCII");
    			((QEPro)spectrometer).writeGrating(bytes);
    		}
    	}
    }

	
	/**
	 * Fixed answers for this model that never query the device.
	 */
	public boolean isBenchDefined()
	{
		return true;
	}
	
	public boolean isCPLDVersionDefined()
	{
		return false;
	}
	
	public boolean isDetectorSerialNumberDefined() {
		return false;
	}
	
	public boolean isSpectrometerConfigurationDefined() {
		return true;
	}
	   
	private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\ngetConfigurationFromSpectrometer,()V\nsetConfigurationToSpectrometer,()V\nisBenchDefined,()Z\nisCPLDVersionDefined,()Z\nisDetectorSerialNumberDefined,()Z\nisSpectrometerConfigurationDefined,()Z\n";
}
