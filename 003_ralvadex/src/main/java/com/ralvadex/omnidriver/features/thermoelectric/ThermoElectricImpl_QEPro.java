package com.ralvadex.omnidriver.features.thermoelectric;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;

/**
 * This class differs from QE65000 in that it does not read or write the 
 * EEPROM, but instead sends commands to the spectrometer. It does not allow
 * control of the thermoelectric fan; the fan is always reported as enabled.
 */
public class ThermoElectricImpl_QEPro extends ThermoElectricImpl
{
	/**
	 * A null field means unknown; the getters query the device lazily and cache the result. This
	 * class never reads or writes EEPROM.
	 */
	protected Double        setPointCelsius       = null;
	protected Boolean       tecEnable             = null;

	protected final double  minimumDegreesCelsius;
	protected final double  maximumDegreesCelsius;
	protected final double  stepSizeDegreesCelsius;

	protected QEPro spectrometer;
	
	public ThermoElectricImpl_QEPro(QEPro qe, USBInterface usbInt,
									double min, double max, double step)
	{
		super(usbInt);
		this.spectrometer = qe;
		this.minimumDegreesCelsius = min;
		this.maximumDegreesCelsius = max;
		this.stepSizeDegreesCelsius = step;
	}

	public void setTECEnable(boolean tecOn) throws IOException {
		byte[] payload = new byte[]{ tecOn ? (byte) 0x01 : (byte) 0x00 };
		spectrometer.sendCommandToDevice(4325392 /* write TEC enable */, payload);
		// Re-enabling sends the cached set point again, but only if one is known.
		tecEnable = tecOn ? Boolean.TRUE : Boolean.FALSE;
		if ((tecOn)&&(null != setPointCelsius)) {
			setDetectorSetPointCelsius(setPointCelsius.doubleValue());
		}
	}

	public Boolean getTECEnable() {
		if (null == tecEnable) {
			// A failed query leaves tecEnable null, so this can return null.
			queryTECEnable();
		}
		return tecEnable;
	}
	
	public void setFanEnable(boolean fanOn) throws IOException {
		// do nothing: no fan control on this spectrometer
	}

	public Boolean getFanEnable() {
		return Boolean.TRUE;
	}

	public double getDetectorTemperatureCelsius() throws IOException {
		byte[] ret =
			spectrometer.queryDevice(4325380 /* read TEC temperature */, new byte[0]);
		if (null == ret || ret.length < 4)
			throw new IOException("Failed to read temperature.");
		// The reply is an IEEE 754 float with the low byte first. For example, bytes 00 00 A0 41
		// give 20.0.
		int word = ByteRoutines.makeDWord(ret[3], ret[2], ret[1], ret[0]);
		return Float.intBitsToFloat(word);
	}

	public double getDetectorTemperatureSetPointCelsius() throws IOException {
		if (null == setPointCelsius) {
			// A failed query yields NaN, and the next call queries again.
			if (false == querySetpointCelsius()) {
				return Double.NaN;
			}
		}
		return setPointCelsius.doubleValue();
	}

	public void setDetectorSetPointCelsius(double tempCelsius) throws IOException {
		// Sent as a 32-bit float, low byte first: 20.0 gives 00 00 A0 41. The cached Double keeps
		// the value as passed, not its float rounding.
		int bits = Float.floatToIntBits((float) tempCelsius);
		byte[] payload = new byte[4];
		payload[0] = (byte)(bits & 0xFF);
		payload[1] = (byte)((bits >> 8) & 0xFF);
		payload[2] = (byte)((bits >> 16) & 0xFF);
		payload[3] = (byte)((bits >> 24) & 0xFF);
		spectrometer.sendCommandToDevice(4325393 /* write TEC set point */,
										 payload);
		setPointCelsius = new Double(tempCelsius);
	}

	public Double getDetectorSetPointCelsius() {
		if (null == setPointCelsius) {
			// If the query fails this returns null.
			querySetpointCelsius();
		}
		return setPointCelsius;
	}

	public double getSetPointMinimumCelsius() {
		return minimumDegreesCelsius;
	}

	public double getSetPointMaximumCelsius() {
		return maximumDegreesCelsius;
	}

	public double getSetPointIncrementCelsius() {
		return stepSizeDegreesCelsius;
	}

	public boolean isSaveTECStateEnabled() {
		return false;
	}
    
	public void saveTECState() throws IOException {
		// nothing to save
	}
    
	public String[] getFeatureGUIClassnames() {
		String featurePath = "thermoelectric.ThermoElectricPanel";
		return new String[] { panelPath + "." +featurePath };
	}

	/**
	 * Queries the spectrometer for its current set point and stores it in
	 * setPointCelsius.
	 *
	 * Returns true if the query succeeded, false otherwise.
	 */
	private boolean querySetpointCelsius() {
		try {
			byte[] ret = spectrometer.queryDevice(4325377 /* read TEC set point */, null);
			// A reply shorter than 4 bytes counts as failure and leaves the cache untouched.
			if (null == ret || ret.length < 4)
				return false;
			int bits = ByteRoutines.makeDWord(ret[3], ret[2], ret[1], ret[0]);
			float celsius = Float.intBitsToFloat(bits);
			setPointCelsius = new Double(celsius);
			return true;
		}catch (IOException ioe) {
			return false;
		}
	}

	/**
	 * Initialize tecEnable from the state reported by the device.
	 * Returns the reported state, or false if the query failed.
	 */
	private boolean queryTECEnable(){
		try {
			byte[] ret = spectrometer.queryDevice(4325376 /* read TEC enable */, null);
			if (null == ret || ret.length < 1)
				return false;
			// Any nonzero byte means enabled.
			boolean retval = (ret[0] != 0);
			tecEnable = retval ? Boolean.TRUE : Boolean.FALSE;
			return retval;
		}catch (IOException ioe) {
			return false;
		}
	}
	
	private static String __extern__ =
	 	"__extern__\n"
		+ "<init>,(Lcom/ralvadex/omnidriver/spectrometer/qepro/QEPro;Lcom/ralvadex/omnidriver/interfaces/USBInterface;DDD)V\n"
		+ "setTECEnable,(Z)V\n"
		+ "getTECEnable,()Ljava/lang/Boolean;\n"
		+ "setFanEnable,(Z)V\n"
		+ "getFanEnable,()Ljava/lang/Boolean;\n"
		+ "getDetectorTemperatureCelsius,()D\n"
		+ "getDetectorTemperatureSetPointCelsius,()D\n"
		+ "setDetectorSetPointCelsius,(D)V\n"
		+ "getDetectorSetPointCelsius,()Ljava/lang/Double;\n"
		+ "getSetPointMinimumCelsius,()D\n"
		+ "getSetPointMaximumCelsius,()D\n"
		+ "getSetPointIncrementCelsius,()D\n"
		+ "isSaveTECStateEnabled,()Z\n"
		+ "saveTECState,()V\n"
		+ "getFeatureGUIClassnames,()[Ljava/lang/String;\n"
		;

}
