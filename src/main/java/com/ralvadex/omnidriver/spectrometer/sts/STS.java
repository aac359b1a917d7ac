/*
 * Drives a single-channel spectrometer over USB on top of STSBase, and serves its strobe, GPIO,
 * trigger-delay and trigger-mode calls by forwarding each one to a feature object. Opening goes
 * through openSpectrometer. It sets up the channel and product ID, opens the USB device, then runs
 * initFeatures. That builds the five feature objects and registers them in featureMap before the
 * base class adds its own. Construction is then finished and an STSConfiguration is attached. The
 * forwarding methods use fields that only initFeatures assigns, so they need an opened device.
 * Every instance shares one static 64-entry scoreboard.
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

/**
 * Implements the five feature interfaces itself, so callers can treat an STS directly as a
 * SingleStrobe, GPIO and so on, while the actual work is done by the objects held in the fields
 * below.
 */
public class STS extends STSBase implements SingleStrobe, ContinuousStrobe,
		GPIO, ExternalTriggerDelay, HardwareTrigger {
	/**
	 * Each feature field is assigned in initFeatures, built with this spectrometer and its USB
	 * interface, and also stored in featureMap under its Impl class.
	 */
	protected HardwareTrigger hardwareTrigger;
	protected ExternalTriggerDelayGUIProvider triggerDelay;
	protected SingleStrobeGUIProvider singleStrobe;
	protected GPIOGUIProvider gpio;
	protected ContinuousStrobeGUIProvider continuousStrobe;
	/**
	 * Static, so all STS instances see the same array of 64 slots; getScoreboard returns this
	 * shared array rather than a per-instance one.
	 */
	static Spectrometer[] scoreboard = new Spectrometer[64];

	/**
	 * Calls setEndpoints first and then picks the device with openNextUnclaimedUSB, whereas the
	 * index constructor below names the device explicitly.
	 */
	public STS() throws IOException {
		try {
			setEndpoints();
			openNextUnclaimedUSB();
		} catch (Exception ex) {
		}
	}

	/**
	 * setEndpoints runs before openSpectrometer, as in the no-argument constructor, and the device
	 * at deviceIndex is opened directly.
	 */
	public STS(int deviceIndex) throws IOException {
		setEndpoints();
		openSpectrometer(deviceIndex);
	}

	/**
	 * Called from openSpectrometer after usb.openDevice, so every feature receives an already
	 * opened USB interface; the casts in the featureMap puts throw ClassCastException if a feature
	 * object is not of the Impl class used as its key.
	 */
	public void initFeatures(USBInterface usb) throws IOException {
		// The trigger feature is given three STS modes, in the order normal (0), external (1),
		// internal (2).
		hardwareTrigger = new HardwareTriggerImpl_STSBase(this, usb,
				new STSTriggerMode[] {
						new STSTriggerMode(STSTriggerMode.STS_TRIGGER_MODE_NORMAL),
						new STSTriggerMode(STSTriggerMode.STS_TRIGGER_MODE_EXTERNAL),
						new STSTriggerMode(STSTriggerMode.STS_TRIGGER_MODE_INTERNAL) });
		featureMap.put(HardwareTriggerImpl.class, (HardwareTriggerImpl) hardwareTrigger);

		triggerDelay = new ExternalTriggerDelayImpl_STSBase(this, usb);
		featureMap.put(ExternalTriggerDelayImpl.class, (ExternalTriggerDelayImpl) triggerDelay);

		gpio = new GPIOImpl_STSBase(this, usb);
		featureMap.put(GPIOImpl.class, (GPIOImpl) gpio);

		singleStrobe = new SingleStrobeImpl_STSBase(this, usb);
		featureMap.put(SingleStrobeImpl.class, (SingleStrobeImpl) singleStrobe);

		continuousStrobe = new ContinuousStrobeImpl_STSBase(this, usb);
		featureMap.put(ContinuousStrobeImpl.class, (ContinuousStrobeImpl) continuousStrobe);

		// The base class runs its own feature setup only after these five entries are already in
		// featureMap.
		super.initFeatures(usb);
	}

	public void openSpectrometer(int index) throws IOException {
		super.openSpectrometer(index);
		// A single channel at index 0 with fresh Coefficients replaces whatever channel array was
		// there, and numChannels is kept in step at 1.
		this.channels = new SpectrometerChannel[]{new SpectrometerChannel(this, new Coefficients(), 0)};
		numChannels = 1;
		productID = 0x4000;
		stabilityScan = false;
		// productID must already be 0x4000 here, because it is passed together with vendorID to
		// choose the device to open.
		usb.openDevice(vendorID, productID, index);
		deviceIndex = index;

		// Features come after the device is open and before finishConstruction; the configuration
		// object is created last, once everything else is in place.
		initFeatures(usb);
		finishConstruction();
		configuration = new STSConfiguration(this);
	}

	/**
	 * Returns the providers in a fixed order: the inherited wavelength, nonlinearity and
	 * stray-light providers, then the four strobe, delay and GPIO feature fields, then
	 * temperatures, bad pixels and binning. hardwareTrigger is not in the list. A Vector accepts
	 * null, so any field still unset shows up as a null entry in the result.
	 */
	public GUIProvider[] getGUIFeatures() {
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
		// Passing a zero-length GUIProvider array makes toArray allocate one of the exact size; an
		// element that is not a GUIProvider would raise ArrayStoreException.
		return (GUIProvider[])features.toArray(new GUIProvider[0]);
	}

	protected Spectrometer[] getScoreboard() {
		return scoreboard;
	}

	/**
	 * This method and the nine after it, through getSingleStrobeEnable, pass their arguments and
	 * results unchanged to singleStrobe; no range check on counts happens here.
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
	 * The continuous strobe getters and setters from here through getContinuousEnable forward
	 * unchanged to continuousStrobe, so limits such as the delay minimum and maximum come from
	 * that object.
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
	 * The GPIO methods from here through setValueBitmask forward to gpio; the bitmask forms take a
	 * 16-bit short, while the BitSet and single-bit forms take any size or index as given.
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
	 * The trigger-delay methods through triggerDelayCountsToMicroseconds forward to triggerDelay,
	 * which converts between counts and microseconds and holds the range.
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
	 * Trigger-mode calls go to hardwareTrigger, which was built in initFeatures with the three
	 * STSTriggerMode values.
	 */
	public Integer getExternalTriggerMode() {
		return hardwareTrigger.getExternalTriggerMode();
	}

	public ExternalTriggerMode[] getExternalTriggerModes() {
		return hardwareTrigger.getExternalTriggerModes();
	}

	public void setExternalTriggerMode(int mode) throws IOException {
		hardwareTrigger.setExternalTriggerMode(mode);
	}

	/**
	 * The cast to HardwareTriggerImpl works on the object assigned in initFeatures, which is the
	 * same object that initFeatures puts into featureMap under that cast.
	 */
	public void sendSimulatedTriggerSignal() throws IOException {
		((HardwareTriggerImpl) hardwareTrigger).sendSimulatedTriggerSignal();
	}

	/**
	 * 0 requests the normal spectrum, 1 the raw one (set by SpectrumTypeSelectImpl_STS).
	 */
	public void setCurrentSpectrumType(int type) {
		// Any int is stored as given, with no range check; this method only records the value and
		// sends nothing to the device.
		spectrumType = type;
	}

	public void setContinuousStrobePeriod(int duration) throws IOException {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getContinuousStrobePeriod() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	private static String __extern__ = new String() +
		"__extern__\n" +
		"<init>,()V\n" +
		"<init>,(I)V\n" +
		"initFeatures,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n" +
		"openSpectrometer,(I)V\n" +
		"getGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\n" +
		"getSingleStrobeCountsToMicros,(I)D\n" +
		"getSingleStrobeHigh,()I\n" +
		"getSingleStrobeIncrement,()I\n" +
		"getSingleStrobeLow,()I\n" +
		"getSingleStrobeMaximum,()I\n" +
		"getSingleStrobeMinimum,()I\n" +
		"setSingleStrobeHigh,(I)V\n" +
		"setSingleStrobeLow,(I)V\n" +
		"setSingleStrobeEnable,(Z)V\n" +
		"getSingleStrobeEnable,()Z\n" +
		"continuousStrobeCountsToMicros,(I)D\n" +
		"getContinuousStrobeDelay,()Ljava/lang/Integer;\n" +
		"getContinuousStrobeDelayIncrement,(I)I\n" +
		"getContinuousStrobeDelayMaximum,()I\n" +
		"getContinuousStrobeDelayMinimum,()I\n" +
		"setContinuousStrobeDelay,(I)V\n" +
		"setContinuousModeType,(Z)V\n" +
		"setDelayAfterIntegration,(I)V\n" +
		"getContinuousModeType,()Z\n" +
		"getDelayAfterIntegration,()I\n" +
		"setContinuousEnable,(Z)V\n" +
		"getContinuousEnable,()Z\n" +
		"getDirectionBits,()Ljava/util/BitSet;\n" +
		"getMuxBits,()Ljava/util/BitSet;\n" +
		"getNumberOfPins,()I\n" +
		"getTotalGPIOBits,()I\n" +
		"getValueBit,(I)I\n" +
		"getValueBits,()Ljava/util/BitSet;\n" +
		"setDirectionAllBits,(Ljava/util/BitSet;)V\n" +
		"setDirectionBit,(IZ)V\n" +
		"setDirectionBitmask,(S)V\n" +
		"setMuxAllBits,(Ljava/util/BitSet;)V\n" +
		"setMuxBit,(IZ)V\n" +
		"setMuxBitmask,(S)V\n" +
		"setValueAllBits,(Ljava/util/BitSet;)V\n" +
		"setValueBit,(IZ)V\n" +
		"setValueBitmask,(S)V\n" +
		"getExternalTriggerDelay,()Ljava/lang/Integer;\n" +
		"getExternalTriggerDelayIncrement,()I\n" +
		"getExternalTriggerDelayMaximum,()I\n" +
		"getExternalTriggerDelayMinimum,()I\n" +
		"setExternalTriggerDelay,(I)V\n" +
		"triggerDelayCountsToMicroseconds,(I)D\n" +
		"getExternalTriggerMode,()Ljava/lang/Integer;\n" +
		"getExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\n" +
		"setExternalTriggerMode,(I)V\n" +
		"sendSimulatedTriggerSignal,()V\n" +
		"setContinuousStrobePeriod,(I)V\n" +
		"getContinuousStrobePeriod,()I\n" +
		"";
}
