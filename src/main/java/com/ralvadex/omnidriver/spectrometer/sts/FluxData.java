/*
 * Drives a single-channel spectrometer on top of STSBase and adds hardware trigger, external
 * trigger delay, GPIO, single strobe and continuous strobe features. Opening a device by index
 * runs the base open, replaces the channel list with one channel, opens the USB device and records
 * the index. It then builds the feature objects in initFeatures, registering each in featureMap
 * and in a field, and finishes with finishConstruction. Most of the interface methods forward
 * straight to those feature fields, so they depend on initFeatures having run first. A static
 * 64-slot scoreboard is shared by every instance and returned through getScoreboard.
 */
package com.ralvadex.omnidriver.spectrometer.sts;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_STSBase;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_STSBase;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_STSBase;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl_STSBase;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_STSBase;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

public class FluxData
extends STSBase
implements SingleStrobe, ContinuousStrobe, GPIO, ExternalTriggerDelay,
HardwareTrigger
{

	/**
	 * These five fields stay null until initFeatures assigns them, and any forwarding method
	 * called before then throws NullPointerException.
	 */
	protected HardwareTrigger hardwareTrigger;
	protected ExternalTriggerDelayGUIProvider triggerDelay;
	protected SingleStrobeGUIProvider singleStrobe;
	protected GPIOGUIProvider gpio;
	protected ContinuousStrobeGUIProvider continuousStrobe;

	//static list of FluxData objects for machinery to keep track of what is open
	static Spectrometer [] scoreboard = new Spectrometer[64];

	/**
	 * Sets the endpoints and then opens the next unclaimed USB device; any exception from either
	 * call is caught and dropped, so the object is still built when no device opens.
	 */
	public FluxData()
	throws IOException
			{
		try {
			setEndpoints();

			openNextUnclaimedUSB();
		} catch (Exception ex) {}
			}

	/**
	 * Unlike the no-argument form, this constructor lets an IOException from setEndpoints or
	 * openSpectrometer reach the caller.
	 */
	public FluxData(int index)
	throws IOException
			{
		setEndpoints();
		openSpectrometer(index);
			}

	/**
	 * Each feature is built with this device and the same usb object, stored in its field and
	 * registered in featureMap. Only after all five entries are in place does the base
	 * initFeatures run.
	 */
	public void initFeatures(USBInterface usb)
	throws IOException
			{
		// Offers the trigger feature exactly three STS modes, in the order normal, external and
		// internal.
		hardwareTrigger = new HardwareTriggerImpl_STSBase (this, usb,
				new STSTriggerMode[] { new STSTriggerMode(STSTriggerMode.STS_TRIGGER_MODE_NORMAL),
				new STSTriggerMode(STSTriggerMode.STS_TRIGGER_MODE_EXTERNAL),
				new STSTriggerMode(STSTriggerMode.STS_TRIGGER_MODE_INTERNAL) });
		// The map key is the generic Impl class, not the STS-specific subclass. The cast requires
		// the stored object to be a HardwareTriggerImpl, or a ClassCastException is thrown here.
		featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl)hardwareTrigger);

		// Follows the same pattern of creating the object, then registering it under
		// ExternalTriggerDelayImpl, with its own cast check.
		triggerDelay = new ExternalTriggerDelayImpl_STSBase(this, usb);
		featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl)triggerDelay);

		gpio = new GPIOImpl_STSBase (this, usb);
		featureMap.put(GPIOImpl.class,(GPIOImpl)gpio);

		singleStrobe = new SingleStrobeImpl_STSBase(this, usb);
		featureMap.put(SingleStrobeImpl.class,(SingleStrobeImpl)singleStrobe);

		continuousStrobe = new ContinuousStrobeImpl_STSBase(this, usb);
		featureMap.put(ContinuousStrobeImpl.class,(ContinuousStrobeImpl)continuousStrobe);

		// The base initFeatures runs last, so it sees the five entries this class has just added.
		super.initFeatures(usb);
			}

	public void openSpectrometer (int index)
	throws IOException
			{
		// let the base open first, then set up the single channel and
		// add this device's own features
		super.openSpectrometer(index);
		// This replaces whatever channel array the base open left, giving one channel at index 0
		// with fresh Coefficients.
		channels = new SpectrometerChannel[]
		                                   {
												new SpectrometerChannel (this, new Coefficients(), 0)
		                                   };
		// Kept equal to the single-entry channel array above.
		numChannels = 1;
		stabilityScan = false;

		//open the USB device with the given index
		usb.openDevice(vendorID, productID, index);
		// The index is recorded only after openDevice returns, so a failed open leaves deviceIndex
		// unchanged.
		deviceIndex = index;

		// Features receive the usb object after its device is opened, and finishConstruction comes
		// last, once every feature exists.
		initFeatures(usb);
		finishConstruction();
			}

	/**
	 * Collects providers in a fixed order, with base-class features first, then this class's four
	 * fields, then the rest. hardwareTrigger is not included. Vector accepts null, so a feature
	 * that was never set appears as a null entry in the array.
	 */
	public GUIProvider[] getGUIFeatures()
	{
		Vector features = new Vector();
		features.add(wavelength);
		features.add(nonlinearity);
		features.add(strayLight);
		features.add(singleStrobe);
		features.add(continuousStrobe);
		features.add(triggerDelay);
		features.add(gpio);
		features.add(boardTemperature);
		features.add(detectorTemperature);
		features.add(badPixels);
		features.add(pixelBinning);
		return (GUIProvider[]) features.toArray(new GUIProvider[]{});
	}

	/**
	 * Returns the class-level array, so every FluxData instance shares one table of 64 slots.
	 */
	protected Spectrometer [] getScoreboard()
	{
		return scoreboard;
	}

	/**
	 * Single-strobe calls pass through unchanged to the object created in initFeatures.
	 */
	public double getSingleStrobeCountsToMicros(int counts) {
		return singleStrobe.getSingleStrobeCountsToMicros(counts);
	}

	public int getSingleStrobeHigh() throws IOException {
		return singleStrobe.getSingleStrobeHigh();
	}

	public int getSingleStrobeIncrement() {
		return singleStrobe.getSingleStrobeIncrement();
	}

	public int getSingleStrobeLow() throws IOException {
		return singleStrobe.getSingleStrobeLow();
	}

	public int getSingleStrobeMaximum() {
		return singleStrobe.getSingleStrobeMaximum();
	}

	public int getSingleStrobeMinimum() {
		return singleStrobe.getSingleStrobeMinimum();
	}

	public void setSingleStrobeHigh(int counts) throws IOException {
		singleStrobe.setSingleStrobeHigh(counts);
	}

	public void setSingleStrobeLow(int counts) throws IOException {
		singleStrobe.setSingleStrobeLow(counts);
	}

	public void setSingleStrobeEnable(boolean value) throws IOException {
		singleStrobe.setSingleStrobeEnable(value);
	}

	public boolean getSingleStrobeEnable() throws IOException {
		return singleStrobe.getSingleStrobeEnable();
	}

	/**
	 * Continuous-strobe calls go through the continuousStrobe field in the same way.
	 */
	public double continuousStrobeCountsToMicros(int counts) {
		return continuousStrobe.continuousStrobeCountsToMicros(counts);
	}

	public Integer getContinuousStrobeDelay() {
		return continuousStrobe.getContinuousStrobeDelay();
	}

	public int getContinuousStrobeDelayIncrement(int magnitude) {
		return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
	}

	public int getContinuousStrobeDelayMaximum() {
		return continuousStrobe.getContinuousStrobeDelayMaximum();
	}

	public int getContinuousStrobeDelayMinimum() {
		return continuousStrobe.getContinuousStrobeDelayMinimum();
	}

	public void setContinuousStrobeDelay(int durationOfPhase) throws IOException {
		continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
	}

	public void setContinuousModeType(boolean mode) throws IOException {
		continuousStrobe.setContinuousModeType(mode);
	}

	public void setDelayAfterIntegration(int delay) throws IOException {
		continuousStrobe.setDelayAfterIntegration(delay);
	}

	public boolean getContinuousModeType() {
		return continuousStrobe.getContinuousModeType();
	}

	public int getDelayAfterIntegration() {
		return continuousStrobe.getDelayAfterIntegration();
	}

	public void setContinuousEnable(boolean value) throws IOException {
		continuousStrobe.setContinuousEnable(value);
	}

	public boolean getContinuousEnable() {
		return continuousStrobe.getContinuousEnable();
	}

	/**
	 * GPIO reads and writes are all delegated to the gpio feature object.
	 */
	public BitSet getDirectionBits() throws IOException {
		return gpio.getDirectionBits();
	}

	public BitSet getMuxBits() throws IOException {
		return gpio.getMuxBits();
	}

	public int getNumberOfPins() {
		return gpio.getNumberOfPins();
	}

	public int getTotalGPIOBits() {
		return gpio.getTotalGPIOBits();
	}

	public int getValueBit(int bitNumber) throws IOException {
		return gpio.getValueBit(bitNumber);
	}

	public BitSet getValueBits() throws IOException {
		return gpio.getValueBits();
	}

	public void setDirectionAllBits(BitSet bitSet) throws IOException {
		gpio.setDirectionAllBits(bitSet);
	}

	public void setDirectionBit(int bit, boolean value) throws IOException {
		gpio.setDirectionBit(bit, value);
	}

	public void setDirectionBitmask(short bitmask) throws IOException {
		gpio.setDirectionBitmask(bitmask);
	}

	public void setMuxAllBits(BitSet bitSet) throws IOException {
		gpio.setMuxAllBits(bitSet);
	}

	public void setMuxBit(int bit, boolean value) throws IOException {
		gpio.setMuxBit(bit, value);
	}

	public void setMuxBitmask(short bitmask) throws IOException {
		gpio.setMuxBitmask(bitmask);
	}

	public void setValueAllBits(BitSet bitSet) throws IOException {
		gpio.setValueAllBits(bitSet);
	}

	public void setValueBit(int bit, boolean value) throws IOException {
		gpio.setValueBit(bit, value);
	}

	public void setValueBitmask(short bitmask) throws IOException {
		gpio.setValueBitmask(bitmask);
	}

	/**
	 * External-trigger-delay calls go to triggerDelay, including the conversion from counts to
	 * microseconds.
	 */
	public Integer getExternalTriggerDelay() {
		return triggerDelay.getExternalTriggerDelay();
	}

	public int getExternalTriggerDelayIncrement() {
		return triggerDelay.getExternalTriggerDelayIncrement();
	}

	public int getExternalTriggerDelayMaximum() {
		return triggerDelay.getExternalTriggerDelayMaximum();
	}

	public int getExternalTriggerDelayMinimum() {
		return triggerDelay.getExternalTriggerDelayMinimum();
	}

	public void setExternalTriggerDelay(int counts) throws IOException {
		triggerDelay.setExternalTriggerDelay(counts);
	}

	public double triggerDelayCountsToMicroseconds(int counts) {
		return triggerDelay.triggerDelayCountsToMicroseconds(counts);
	}


	/**
	 * Trigger-mode calls are served by hardwareTrigger, whose mode list is the three-entry array
	 * passed in initFeatures.
	 */
	public Integer getExternalTriggerMode() {
		return hardwareTrigger.getExternalTriggerMode();
	}

	public ExternalTriggerMode [] getExternalTriggerModes() {
		return hardwareTrigger.getExternalTriggerModes();
	}

	public void setExternalTriggerMode(int mode) throws IOException {
		hardwareTrigger.setExternalTriggerMode(mode);
	}

	/**
	 * The cast succeeds because initFeatures stores a HardwareTriggerImpl subclass in this field.
	 */
	public void sendSimulatedTriggerSignal() throws IOException {
		((HardwareTriggerImpl) hardwareTrigger).sendSimulatedTriggerSignal();
	}
	
	public void setContinuousStrobePeriod(int period) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");       
	}

	public int getContinuousStrobePeriod() {
		throw new UnsupportedOperationException("Not supported yet.");        
	}

	/**
	 * Lists both constructors and every public method as a name and JVM descriptor pair, one per
	 * line after a header line.
	 */
	private static String __extern__ = "__extern__\n"+
	"<init>,()V\n"+
	"<init>,(I)V\n"+
	"initFeatures,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"+
	"openSpectrometer,(I)V\n"+
	"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n"+
	"getSingleStrobeCountsToMicros,(I)D\n"+
	"getSingleStrobeHigh,()I\n"+
	"getSingleStrobeIncrement,()I\n"+
	"getSingleStrobeLow,()I\n"+
	"getSingleStrobeMaximum,()I\n"+
	"getSingleStrobeMinimum,()I\n"+
	"setSingleStrobeHigh,(I)V\n"+
	"setSingleStrobeLow,(I)V\n"+
	"setSingleStrobeEnable,(Z)V\n"+
	"getSingleStrobeEnable,()Z\n"+
	"continuousStrobeCountsToMicros,(I)D\n"+ 
	"getContinuousStrobeDelay,()Ljava/lang/Integer;\n"+ 
	"getContinuousStrobeDelayIncrement,(I)I\n"+ 
	"getContinuousStrobeDelayMaximum,()I\n"+ 
	"getContinuousStrobeDelayMinimum,()I\n"+ 
	"setContinuousStrobeDelay,(I)V\n"+ 
	"setContinuousModeType,(Z)V\n"+ 
	"setDelayAfterIntegration,(I)V\n"+ 
	"getContinuousModeType,()Z\n"+ 
	"getDelayAfterIntegration,()I\n"+ 
	"setContinuousEnable,(Z)V\n"+ 
	"getContinuousEnable,()Z\n"+ 
	"getDirectionBits,()Ljava/util/BitSet;\n"+
	"getMuxBits,()Ljava/util/BitSet;\n"+
	"getNumberOfPins,()I\n"+
	"getTotalGPIOBits,()I\n"+
	"getValueBit,(I)I\n"+
	"getValueBits,()Ljava/util/BitSet;\n"+
	"setDirectionAllBits,(Ljava/util/BitSet;)V\n"+
	"setDirectionBit,(IZ)V\n" +
	"setDirectionBitmask,(S)V\n" +
	"setMuxAllBits,(Ljava/util/BitSet;)V\n"+
	"setMuxBit,(IZ)V\n" +
	"setMuxBitmask,(S)V\n" +
	"setValueAllBits,(Ljava/util/BitSet;)V\n"+
	"setValueBit,(IZ)V\n" +
	"setValueBitmask,(S)V\n" +
	"getExternalTriggerDelay,()Ljava/lang/Integer;\n" +
	"getExternalTriggerDelayIncrement,()I\n" +
	"getExternalTriggerDelayMaximum,()I\n" +
	"getExternalTriggerDelayMinimum,()I\n" +
	"setExternalTriggerDelay,(I)V\n" +
	"triggerDelayCountsToMicroseconds,(I)D\n" +
	"getExternalTriggerMode,()Ljava/lang/Integer;\n"+
	"getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n"+
	"setExternalTriggerMode,(I)V\n"+
	"sendSimulatedTriggerSignal,()V\n" +
	"setContinuousStrobePeriod,(I)V\n" +
	"getContinuousStrobePeriod,()I\n";
}
