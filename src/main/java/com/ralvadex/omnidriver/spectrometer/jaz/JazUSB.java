/*
 * Drives a USB-attached multi-channel spectrometer. openSpectrometer sets the device constants,
 * opens the device, reads each channel's serial number through the channel multiplexer, probes the
 * device's info slots to decide which optional features to build, then creates per-channel
 * configurations and loads per-channel coefficients. Most public methods forward to a feature
 * object created in initFeatures, and several of those objects are only created when the probed
 * firmware versions pass fixed thresholds. Raw spectra are scaled in formatData using the
 * saturation value of the channel that setChannelMux last selected. Command and reply traffic goes
 * through the shared out and in buffers, which methods lock before use.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.omnidriver.constants.ExternalTriggerMode;
import com.ralvadex.omnidriver.features.autonulling.Autonulling;
import com.ralvadex.omnidriver.features.autonulling.AutonullingConfiguration;
import com.ralvadex.omnidriver.features.autonulling.AutonullingGUIProvider;
import com.ralvadex.omnidriver.features.autonulling.AutonullingImpl_Jaz;
import com.ralvadex.omnidriver.features.autonulling.AutonullingImpl_JazUSB;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobe;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeGUIProvider;
import com.ralvadex.omnidriver.features.continuousstrobe.ContinuousStrobeImpl_Jaz;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelay;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayGUIProvider;
import com.ralvadex.omnidriver.features.externaltriggerdelay.ExternalTriggerDelayImpl_Jaz;
import com.ralvadex.omnidriver.features.gpio.GPIO;
import com.ralvadex.omnidriver.features.gpio.GPIOGUIProvider;
import com.ralvadex.omnidriver.features.gpio.GPIOImpl_Jaz;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTrigger;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImpl;
import com.ralvadex.omnidriver.features.hardwaretrigger.HardwareTriggerImplFPGA;
import com.ralvadex.omnidriver.features.indy.Indy;
import com.ralvadex.omnidriver.features.indy.IndyCurrentSample;
import com.ralvadex.omnidriver.features.indy.IndyGUIProvider;
import com.ralvadex.omnidriver.features.indy.IndyImpl;
import com.ralvadex.omnidriver.features.indy.IndyVoltageSample;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTrigger;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTriggerGUIProvider;
import com.ralvadex.omnidriver.features.internaltrigger.InternalTriggerImpl_Jaz;
import com.ralvadex.omnidriver.features.internaltrigger.TriggerSource;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelGUIProvider;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelImpl_JazUSB;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelListener;
import com.ralvadex.omnidriver.features.multichannelprovider.MultiChannelProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobe;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeGUIProvider;
import com.ralvadex.omnidriver.features.singlestrobe.SingleStrobeImpl_Jaz;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceGUIProvider;
import com.ralvadex.omnidriver.features.uvvislightsource.UV_VIS_LightSourceImpl_JAZ;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBEndpointDevice;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.interfaces.UV_VIS_LightSourceJAZCompatible;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.omnidriver.spectrometer.SpectrometerStatus;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

/**
 * Implements each feature interface by forwarding to a per-feature field, so a call only works
 * once openSpectrometer has run and, for the optional features, only if the probe created that
 * field.
 */
public class JazUSB extends USBSpectrometer
  implements Autonulling,
             ExternalTriggerDelay,
             GPIO,
             HardwareTrigger,
             MultiChannelProvider,
             NonlinearityCorrectionProvider,
             WavelengthCalibrationProvider,
             SingleStrobe,
             ContinuousStrobe,
             InternalTrigger,
             StrayLightCorrection,
             USBEndpointDevice,
             Indy,
             UV_VIS_LightSourceJAZCompatible
{
  // statically maintained knowledge of instances open
  static Spectrometer[] scoreboard = new Spectrometer[64];
    
  // Features
  private HardwareTriggerImpl            hardwareTrigger;
  /**
   * Created only when the smallest spectrometer-module FPGA version found by probeJazStack is at
   * least 147; otherwise it stays null and the trigger-delay methods below cannot run.
   */
  private ExternalTriggerDelayGUIProvider triggerDelay;
  /**
   * Created, together with internalTrigger, singleStrobe and continuousStrobe, only when
   * DPUFPGAVersion is at least 0x85; below that all four fields stay null.
   */
  private GPIOGUIProvider                gpio;
  private NonlinearityCorrectionGUIProvider nonlinearity;
  private WavelengthCalibrationGUIProvider  wavelength;
  private StrayLightCorrectionGUIProvider   straylight;
  /**
   * Built once per device with the channel count, then told which channel to act on through
   * setSelectedChannel or the channel argument passed from formatData.
   */
  private AutonullingGUIProvider            autonulling;
  /**
   * One entry per channel, indexed like channels, read from the device in initFeatures; formatData
   * takes its saturation value from the entry at lastSelectedChannel.
   */
  private AutonullingConfiguration[]        autonullingConfiguration;
  private MultiChannelGUIProvider           multiChannel;
  private UV_VIS_LightSourceGUIProvider     uv_vis_lampModule;
  private SingleStrobeGUIProvider           singleStrobe;
  private ContinuousStrobeGUIProvider       continuousStrobe;
  private InternalTriggerGUIProvider        internalTrigger;
  /**
   * Set only when the probe finds a module whose first info byte is 0x71, so it is non-null only
   * when hasIndy is true.
   */
  private IndyGUIProvider                   indy = null;
  
  /**
   * Filled by openSpectrometer with one Configuration per channel, in channel order; stays null
   * until then, so getConfiguration must not be called earlier.
   */
  private Configuration[]                configurations = null;
  /**
   * Cache of the value last returned by getNumberOfEnabledChannels; other methods here do not read
   * it.
   */
  private int                            numberOfEnabledChannels;
  /**
   * Updated only by this class's setChannelMux, so mux changes made directly on multiChannel leave
   * it unchanged; formatData uses it to choose the saturation value and the autonulling channel.
   */
  private int                            lastSelectedChannel = 0;
  /**
   * Built from the first two bytes of info slot 0xB0; it stays 0 if the probe fails, which keeps
   * the GPIO and strobe features off.
   */
  private int                            DPUFPGAVersion = 0;
  /**
   * Smallest version found among modules whose first info byte is 0xB0; it stays 0 when there are
   * none, which leaves the hardware trigger with only mode 0.
   */
  private int                            minimumSpecFPGAVersion = 0;
  /**
   * Set by probeJazStack; the Indy count methods return 0 while it is false.
   */
  private boolean                        hasIndy = false;

  // POT values
  private int         uvIntensity  = 255;
  /**
   * Cached copy of the value last sent to POT 1 (and uvIntensity for POT 0 above); getPOTValues
   * reports these caches, not a device reading, so both read 255 until setPOTValue is called.
   */
  private int         visIntensity = 255;
  
  /**
   * Endpoint addresses for the four descriptors built in setEndpoints; the values with the high
   * bit set (0x81, 0x82) are IN endpoints under the USB convention.
   */
  private final static short DATA_OUT             = 0x0001;  // 1
  private final static short HIGH_SPEED_DATA_IN   = 0x0082;
  private final static short UNUSED_DATA_OUT      = 0x0008;  // 8
  private final static short LOW_SPEED_DATA_IN    = 0x0081;
  /**
   * Packet size shared by all four endpoint descriptors (0x200 = 512 bytes).
   */
  private final static short MAX_PACKET_SIZE      = 0x0200;

  /**
   * Newline-separated list of method names with their JVM type descriptors; no code in this class
   * reads it.
   */
  private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nsetEndpoints,()V\ngetEndpoint,(I)Lcom/ralvadex/uniusb/USBEndpointDescriptor;\ngetDataOutEndPoint,()Lcom/ralvadex/uniusb/USBEndpointDescriptor;\ngetLowSpeedInEndPoint,()Lcom/ralvadex/uniusb/USBEndpointDescriptor;\nopenSpectrometer,(I)V\ngetJazInfoBytes,(I)[B\ngetGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\ngetStatus,()Lcom/ralvadex/omnidriver/spectrometer/SpectrometerStatus;\nreadIntegrationTime,()I\ngetSerialNumber,()Ljava/lang/String;\ngetChannelConfigurations,()[Lcom/ralvadex/omnidriver/spectrometer/Configuration;\ngetConfiguration,(I)Lcom/ralvadex/omnidriver/spectrometer/Configuration;\ntoString,()Ljava/lang/String;\nsetExternalTriggerMode,(I)V\ngetExternalTriggerMode,()Ljava/lang/Integer;\ngetExternalTriggerModes,()[Lcom/ralvadex/omnidriver/constants/ExternalTriggerMode;\nreadNonlinearityCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nwriteNonlinearityCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetNonlinearityCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetNonlinearityCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetNonlinearityCoefficientsSingleChannel,(I)[D\nsetNonlinearityCoefficientsSingleChannel,([DI)V\ngetNumberOfChannels,()I\ngetNumberOfEnabledChannels,()I\nreadWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nwriteWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetWavelengths,(I)[D\nsetWavelengths,([DI)V\nreadStrayLightCorrectionCoefficientFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nwriteStrayLightCoefficientToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\nsetStrayLightCorrectionCoefficient,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetStrayLightCorrectionCoefficient,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetStrayLight,(DI)V\ngetStrayLight,(I)D\nsetAutonullingConfiguration,(Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;)V\nsetAutonullingScanValue,(I)V\nsetAutonullingScanStatus,(I)V\nwriteAutonullingConfigurationToSpectrometer,()V\nreadAutonullingConfigurationFromSpectrometer,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\ngetAutonullingScanValue,()I\ngetAutonullingScanStatus,()I\ngetAutonullingConfiguration,()Lcom/ralvadex/omnidriver/features/autonulling/AutonullingConfiguration;\nsetSingleStrobeLow,(I)V\nsetSingleStrobeHigh,(I)V\ngetSingleStrobeCountsToMicros,(I)D\ngetSingleStrobeMinimum,()I\ngetSingleStrobeMaximum,()I\ngetSingleStrobeLow,()I\ngetSingleStrobeIncrement,()I\ngetSingleStrobeHigh,()I\ngetChannelsPresent,()[Z\nisChannelPresent,(I)Z\nsetChannels,([Lcom/ralvadex/omnidriver/spectrometer/SpectrometerChannel;)V\nsetChannelMux,(I)V\nsetChannelStatus,(IZ)V\nsetDeepWellStatus,(Z)V\nsetChannelPresent,(IZ)V\nisDeepWell,()Z\nisInterpolationEnabled,()Z\nsetInterpolationEnabled,(Z)V\naddChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\nremoveChannelListener,(Lcom/ralvadex/omnidriver/features/multichannelprovider/MultiChannelListener;)V\nsetExternalTriggerDelay,(I)V\ngetExternalTriggerDelay,()Ljava/lang/Integer;\ntriggerDelayCountsToMicroseconds,(I)D\ngetExternalTriggerDelayMinimum,()I\ngetExternalTriggerDelayMaximum,()I\ngetExternalTriggerDelayIncrement,()I\nsetPowerUpPOTValues,()V\ngetPOTValues,()[S\nsetPOTValue,(II)V\ngetValueBits,()Ljava/util/BitSet;\ngetValueBit,(I)I\nsetValueAllBits,(Ljava/util/BitSet;)V\nsetValueBitmask,(S)V\nsetValueBit,(IZ)V\ngetDirectionBits,()Ljava/util/BitSet;\nsetDirectionAllBits,(Ljava/util/BitSet;)V\nsetDirectionBitmask,(S)V\nsetDirectionBit,(IZ)V\ngetMuxBits,()Ljava/util/BitSet;\ngetNumberOfPins,()I\nsetMuxAllBits,(Ljava/util/BitSet;)V\nsetMuxBitmask,(S)V\nsetMuxBit,(IZ)V\ngetTotalGPIOBits,()I\nsetContinuousStrobeDelay,(I)V\ngetContinuousStrobeDelayIncrement,(I)I\ncontinuousStrobeCountsToMicros,(I)D\ngetContinuousStrobeDelayMinimum,()I\ngetContinuousStrobeDelayMaximum,()I\ngetContinuousStrobeDelay,()Ljava/lang/Integer;\nsetTriggerSource,(Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;)V\nsetInternalTriggerPeriodMicros,(I)V\ngetTriggerSource,()Lcom/ralvadex/omnidriver/features/internaltrigger/TriggerSource;\ngetInternalTriggerPeriodMinimum,()I\ngetInternalTriggerPeriodMicros,()Ljava/lang/Integer;\ngetInternalTriggerPeriodMaximum,()I\ngetInternalTriggerPeriodIncrement,()I\ngetNumberOfIndyModules,()I\ngetNumberOfVoltageOutputs,(I)I\ngetNumberOfVoltageInputs,(I)I\ngetNumberOfCurrentOutputs,(I)I\ngetNumberOfCurrentInputs,(I)I\ngetNumberOfIndyGPIO,(I)I\ngetVoltageOutputMaximumCounts,(II)I\ngetCurrentOutputMaximumCounts,(II)I\nsampleVoltageInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\ngetVoltageOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\nsampleCurrentInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\ngetCurrentOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\ngetCurrentOutputEnables,(I)[Z\ngetCurrentOutputEnergized,(I)[Z\ngetIndyGPIOInputValues,(I)I\ngetIndyGPIOOutputValues,(I)I\ngetIndyGPIOOutputEnables,(I)I\ngetExcitationEnable,(II)Z\ngetExcitationVoltage,(II)F\ngetExcitationVoltageOptions,(II)[F\ngetCurrentOutputCalibration4mA,(II)I\ngetCurrentOutputCalibration20mA,(II)I\nsetVoltageOutputVolts,(IIF)V\nsetVoltageOutputCounts,(III)V\nsetCurrentOutputMilliamps,(IIF)V\nsetCurrentOutputCounts,(III)V\nsetIndyGPIOConfiguration,(IIII)V\nsetIndyGPIOOutputValues,(III)V\nsetCurrentOutputEnable,(IIZ)V\nsetExcitationVoltage,(IIF)V\nsetExcitationEnable,(IIZ)V\nsetCurrentOutputCalibration4mA,(III)V\nsetCurrentOutputCalibration20mA,(III)V\n";
  
  
  /**
   * Constructor
   */
  public JazUSB()
    throws IOException
  {
    // The endpoints must be set before opening, because the open sequence sends info-slot commands
    // through dataOutEndPoint and lowSpeedInEndPoint.
    super(false);
    try {
      setEndpoints();
      // Any exception from endpoint setup or opening is caught and dropped, so this constructor
      // can return an object that has no open device.
      openNextUnclaimedUSB();
    } catch(Exception e) {}
  }
    
  /**
   * Opens the Jaz found at the given device index.
   */
  public JazUSB(int index)
    throws IOException
  {
    // Unlike the no-argument constructor, failures here reach the caller as IOException.
    super(false);
    setEndpoints();
    // Opens the device at this index among matching devices; see openSpectrometer for the required
    // order of steps.
    openSpectrometer(index);
  }
    
  /**
   * Returns the static 64-slot table shared by every instance of this class, not a per-object
   * copy.
   */
  protected Spectrometer[] getScoreboard() {
    return scoreboard;
  }
  
  /**
   * Builds the four endpoint descriptors, which differ only in their address field; getEndpoint
   * and the bulk transfers below use the objects created here.
   */
  public void setEndpoints() {    
    dataOutEndPoint      = new USBEndpointDescriptor(
      (byte) 0x07,
      (byte) 0x05,
      DATA_OUT,
      (byte) 0x02,
      MAX_PACKET_SIZE,
      (byte) 0x00
    );
    
    highSpeedInEndPoint1 = new USBEndpointDescriptor(
      (byte) 0x07,
      (byte) 0x05,
      HIGH_SPEED_DATA_IN,
      (byte) 0x02,
      MAX_PACKET_SIZE,
      (byte) 0x00
    );

    // This descriptor uses the 0x08 address constant and is stored in the second high-speed-in
    // slot that getEndpoint returns for index 2.
    highSpeedInEndPoint2 = new USBEndpointDescriptor(
      (byte) 0x07,
      (byte) 0x05,
      UNUSED_DATA_OUT,
      (byte) 0x02,
      MAX_PACKET_SIZE,
      (byte) 0x00
    );

    lowSpeedInEndPoint = new USBEndpointDescriptor(
      (byte) 0x07,
      (byte) 0x05,
      LOW_SPEED_DATA_IN,
      (byte) 0x02,
      MAX_PACKET_SIZE,
      (byte) 0x00
    );
  }

  /**
   * Maps index 0..3 to data-out, high-speed-in 1, high-speed-in 2 and low-speed-in, and throws
   * IllegalArgumentException for any other index, including negative ones.
   */
  public USBEndpointDescriptor getEndpoint(int endPoint)
    throws IllegalArgumentException
  {
    switch(endPoint) {
      case 0:
        return dataOutEndPoint;
      case 1:
        return highSpeedInEndPoint1;
      case 2:
        return highSpeedInEndPoint2;
      case 3:
        return lowSpeedInEndPoint;
      default:
        throw new IllegalArgumentException("End Point number invalid.");
    }
  }
  
  public USBEndpointDescriptor getDataOutEndPoint() {
    return dataOutEndPoint;
  }
  
  public USBEndpointDescriptor getLowSpeedInEndPoint() {
    return lowSpeedInEndPoint;
  }
  
  /**
   * The order matters here: the constants and productID are set before openDevice because it needs
   * the product ID, the mux object is created before channels are read, features are created after
   * channels exist, and coefficients are loaded last.
   */
  public void openSpectrometer(int index)
    throws IOException
  { 
    //
    // initialize instance variables
    //
    integrationTimeMinimum         = 3000;
    // Times are in microseconds with a 1000-step increment; the minimum of 3000 is lowered to 1000
    // by probeJazStack when the module version is at least 147.
    integrationTimeMaximum         = 65535000;
    integrationTimeIncrement       = 1000;
    integrationTimeBase            = 1;
    numberOfCCDPixels              = 2048;
    numberOfDarkCCDPixels          = 24;
    maxIntensity                   = 65535;
    // Two bytes per pixel, so 2048 pixels give a 4096-byte raw buffer.
    pipeSize                       = numberOfCCDPixels * 2;
    rawData                        = new byte[pipeSize];
    benchSlot                      = 15;
    spectrometerConfigSlot         = 16;
    productID                      = 0x2000;
    stabilityScan                  = false;
    //
    usb.openDevice(vendorID, productID, index);
    // Records the index only after openDevice returns, so a failed open leaves the earlier
    // deviceIndex in place.
    deviceIndex = index;

    getFirmwareVersion();
    //
    // allocate data channels
    //
      multiChannel  = new MultiChannelImpl_JazUSB(usb, this);
      // Selects channel 0 through this class's method so lastSelectedChannel is also reset before
      // the channels are read.
      setChannelMux(0);
      channels = new SpectrometerChannel[multiChannel.getNumberOfChannels()];
/**
  *  Query each channel for its serial number
  */
      for (int i = 0; i < channels.length; i++){
          // getInfo(0) answers for whichever channel the mux currently selects, so the mux must be
          // switched before each read; after this loop lastSelectedChannel is the last channel
          // index.
          setChannelMux(i);
          String serialNumber = getInfo(0);
          // Each channel starts with empty Coefficients; the real values are loaded at the end of
          // this method.
          channels[i] = new SpectrometerChannelJaz(this, new Coefficients(), serialNumber, i);
        }
      numChannels   = channels.length;
      logger.fine("Jaz has been opened at index " + index);
      // Must run after channels is filled, because the autonulling setup in initFeatures loops
      // over channels.length.
      initFeatures(usb);
      finishConstruction();
    // One Configuration per channel, each created while the hardware mux points at that channel;
    // the mux is switched on multiChannel directly, so lastSelectedChannel does not change here.
    configurations = new Configuration[channels.length];
      for (int i = 0; i < channels.length; i++)
      {
        multiChannel.setChannelMux(i);
        configurations[i]             = new Configuration(this);
      }
      // The inherited single configuration refers to channel 0's entry.
      configuration = configurations[0];
      for (int i = 0; i < channels.length; i++)
      {
        // Runs after initFeatures so the wavelength, nonlinearity and stray-light objects that
        // serve these reads already exist.
        channels[i].getCoefficientsFromSpectrometer();
      }
  }
  
  /**
   * Constructs and Registers the supported <code>Feature</code>s with
   * the end user. This method construct optional <code>Features</code>
   * after probing the slots.
   * @param usb  transport by which to create <code>Feature</code>s that 
   *   need to communicate with Spectrometer hardware
   */
  private void initFeatures(USBInterface usb)
    throws IOException
  {
    // 
    // probe to determine which optional features should be instantiated.
    //
    probeJazStack();
    //
    // Create features (loosely associated with probe of Jaz slots).
    //////////////
    //HARDWARE TRIGGER
    if (minimumSpecFPGAVersion >= 147)  {
      //
      // Construct hardware trigger
      //
      hardwareTrigger = new HardwareTriggerImplFPGA(
        usb, 
        new ExternalTriggerMode[] 
          { 
            new ExternalTriggerMode(0), 
            new ExternalTriggerMode(1),
            new ExternalTriggerMode(2),
            new ExternalTriggerMode(3)
          }
        );
      // The FPGA trigger object is keyed under the HardwareTriggerImpl base class, so lookups by
      // that class find it in either branch.
      featureMap.put(
        HardwareTriggerImpl.class
        , hardwareTrigger
      );
     // The trigger-delay feature is only created in this branch, so it exists only when the
     // minimum module version is at least 147.
     triggerDelay = new ExternalTriggerDelayImpl_Jaz.USB(usb);
     featureMap.put(
        ExternalTriggerDelayImpl_Jaz.class,
        (ExternalTriggerDelayImpl_Jaz)triggerDelay
      );     
    } else {
      // Older modules get the same FPGA trigger class, but with only external trigger mode 0 on
      // offer, and no trigger-delay feature.
      hardwareTrigger = (
        new HardwareTriggerImplFPGA(
          usb, 
          new ExternalTriggerMode[] 
          { 
            new ExternalTriggerMode(0) 
          }
        )
      );  
      featureMap.put(
        HardwareTriggerImpl.class
        , hardwareTrigger
      );
    }
    //
    //GPIx
    //
    if (DPUFPGAVersion >= 0x85) {
      // All four features in this block share the DPUFPGAVersion threshold, and getGUIFeatures
      // checks the same threshold when listing them.
      gpio = new GPIOImpl_Jaz.USB(usb);
      featureMap.put(
        GPIOImpl_Jaz.class,
        (GPIOImpl_Jaz)gpio
      );
      internalTrigger = new InternalTriggerImpl_Jaz.USB(usb);
      featureMap.put(
        InternalTriggerImpl_Jaz.class,
        (InternalTriggerImpl_Jaz)internalTrigger
      );        
      singleStrobe = new SingleStrobeImpl_Jaz.USB(usb);
      featureMap.put(
        SingleStrobeImpl_Jaz.class,
        (SingleStrobeImpl_Jaz)singleStrobe
      );    
      continuousStrobe = new ContinuousStrobeImpl_Jaz.USB(usb);
      featureMap.put(
        ContinuousStrobeImpl_Jaz.class,
        (ContinuousStrobeImpl_Jaz)continuousStrobe
      );
    }
    //
    nonlinearity = new NonlinearityCorrectionImpl(usb, this);
    // The nonlinearity, wavelength and stray-light features are created for every device,
    // regardless of the probe results.
    featureMap.put(
      NonlinearityCorrectionImpl.class,
      (NonlinearityCorrectionImpl)nonlinearity
    );
    //
    wavelength = new WavelengthCalibrationImpl(usb, this);
    featureMap.put(
      WavelengthCalibrationImpl.class,
      (WavelengthCalibrationImpl)wavelength
    );
    //
    straylight = new StrayLightCorrectionImpl(usb, this);
    featureMap.put(
      StrayLightCorrectionImpl.class,
      (StrayLightCorrectionImpl)straylight
    );
    // Sized from the mux object's channel count, which openSpectrometer also used to size
    // channels, so the loop below stays in range.
    autonulling = new AutonullingImpl_JazUSB(usb, getNumberOfChannels(), this);
    autonullingConfiguration = new AutonullingConfiguration[getNumberOfChannels()];
    // Reads each channel's stored autonulling settings by pointing the feature at that channel
    // first; formatData needs these entries for its saturation values.
    for (int i = 0; i < channels.length; i++)
    {
      ((AutonullingImpl_Jaz)autonulling).setSelectedChannel(i);
      autonullingConfiguration[i] = ((AutonullingImpl_Jaz)autonulling).readAutonullingConfigurationFromSpectrometer();
    }
    // The light-source module is created unconditionally but is not put in featureMap or listed in
    // getGUIFeatures.
    uv_vis_lampModule = new UV_VIS_LightSourceImpl_JAZ(usb, this);
    // Indy support is created only when the probe loop saw an Indy module.
    if (true == hasIndy)
    {
      indy = new IndyImpl.USB(usb);
       featureMap.put(
        IndyImpl.class
        , (IndyImpl) indy
      );
    }
  }

  /**
   * Fills DPUFPGAVersion, minimumSpecFPGAVersion and hasIndy from the info slots; on IOException
   * it prints the stack trace and leaves any field not yet set at its default, so the optional
   * features stay off.
   */
  private void probeJazStack() {
    try {
      byte fpgaVersionBytes[] = getJazInfoBytes(0xB0);
      
      // Slot 0xB0's first two bytes, high byte first: bytes 0x00, 0x90 give 0x90, which passes the
      // 0x85 threshold.
      DPUFPGAVersion = ByteRoutines.makeDWord
        (
          (byte)0x0, 
          (byte)0x0, 
          fpgaVersionBytes[0],
          fpgaVersionBytes[1]
        );
      int minSpecVersion = 0;
      byte countBytes[] = getJazInfoBytes(0xC0);
      // The count byte is signed, so a value of 0x80 or above becomes negative and the loop below
      // does not run.
      int numberModules = (int)countBytes[0];
      // Reads at most 15 modules, from slot 0xC1 through 0xCF, even when the count byte is larger.
      for (int i=0; i<numberModules && i <0xf; i++) {
        byte moduleBytes[] = getJazInfoBytes(0xC1 + i);
        // A module whose first byte is 0xB0 contributes its version from bytes 2 and 3; a module
        // whose first byte is 0x71 marks Indy present; any other module is ignored.
        if (moduleBytes[0] == (byte)0xB0) {
          int version = ByteRoutines.makeDWord
          (
            (byte)0x0, 
            (byte)0x0, 
            moduleBytes[2],
            moduleBytes[3]
          );
          // Keeps the smallest version, with 0 meaning none yet: versions 150 then 147 leave 147,
          // and a module reporting 0 resets the search so the next version is taken.
          if ((version < minSpecVersion) || (minSpecVersion == 0)) {
            minSpecVersion = version;
          }
        } else if (moduleBytes[0] == (byte)0x71) {
          hasIndy = true;
        }
      }
      minimumSpecFPGAVersion = minSpecVersion;
      // The lower integration-time floor uses the same 147 threshold that enables the multi-mode
      // hardware trigger.
      if (minimumSpecFPGAVersion >= 147) {
        integrationTimeMinimum = 1000;
      }
    } catch (java.io.IOException ex){
      ex.printStackTrace();

    }
  }

   /**
    * Sends the two-byte command 0xC6 plus the slot number and returns bytes 2..16 of the 17-byte
    * reply, so the caller always gets 15 bytes and the first two reply bytes are dropped.
    */
   public byte[] getJazInfoBytes(int slot)
    throws java.io.IOException
  {
    byte[] retval = new byte[15];
    
    // Locks out and then in, the same order getSerialNumber uses, so a write and its reply are
    // never split by another thread using these buffers.
    synchronized(out) {
      synchronized(in) {                
        out[0] = (byte) 0xC6;
        out[1] = (byte) slot;
        usb.bulkOut(dataOutEndPoint, out, 2);
        usb.bulkIn(lowSpeedInEndPoint, in, 17);  
        
        for (int i = 0; i < 15; i++) {
          retval[i] = in[i+2];
        }
      }
    }    
    return retval;
  }
    
  /**
   * Lists the features using the same version and Indy checks as initFeatures, so fields left null
   * because of the probe are not added.
   */
  public GUIProvider[] getGUIFeatures()
  {
    Vector features = new Vector();
    features.add(wavelength);
    features.add(straylight);
    features.add(nonlinearity);
    features.add(autonulling);
    features.add(multiChannel);
    if (DPUFPGAVersion >= 0x85) {
      features.add(gpio);
      features.add(singleStrobe);
      features.add(continuousStrobe);
      features.add(internalTrigger);
    }
    if (minimumSpecFPGAVersion >= 147) {
      features.add(triggerDelay);
    }
    // Both checks are needed because hasIndy can be set by the probe while indy is still null, for
    // example when feature creation fails partway.
    if ((true == hasIndy) && null != indy)
    {
      features.add(indy);
    }
    return (GUIProvider[])features.toArray(new GUIProvider[0]);
  }
  
   /**
    * Turns raw little-endian pixel pairs into doubles scaled so that the channel's saturation
    * value maps to maxIntensity, and hands the first two pixels to autonulling as scan status and
    * scan value.
    */
   protected Spectrum formatData(byte[] data, Spectrum doubleSpectrum)
   throws IOException
  {
    double[] spectrum = doubleSpectrum.getSpectrum();

    logger.finest("Formatting data");

    byte LSB, MSB;
    int pixel;
    // Uses the channel last selected through setChannelMux, so data must be formatted under the
    // same selection that produced it.
    double saturationValue = autonullingConfiguration[lastSelectedChannel].getSaturationValue();
    
    // Cleared before the loop so that the flag reports only on this scan.
    doubleSpectrum.setSaturated(false);
    for (int i = 0; i < numberOfCCDPixels; i++) {
      LSB    = data[2*i];
      MSB    = data[2*i+1];
      // The second byte is the high byte: LSB 0x10 and MSB 0x02 give 0x0210 = 528.
      pixel  = ByteRoutines.makeDWord((byte)0, (byte)0, MSB, LSB);
      spectrum[i] = pixel;
      // Any pixel at or above saturation sets the flag and is clamped, so the scaled result never
      // exceeds maxIntensity.
      if (pixel >= saturationValue)
      {
        doubleSpectrum.setSaturated(true);
        pixel = (int)saturationValue;
      }
      // Example: with saturation 40000 and maxIntensity 65535, a raw 20000 becomes 32767.5, and a
      // raw 45000 is clamped to 40000 and becomes 65535.
      spectrum[i] = ((double)pixel * maxIntensity) / saturationValue;
    }
 
    ((AutonullingImpl_Jaz)autonulling).setAutonullingScanStatus((int)spectrum[0], lastSelectedChannel);
    ((AutonullingImpl_Jaz)autonulling).setAutonullingScanValue((int)spectrum[1], lastSelectedChannel);
    // The first two values were consumed as autonulling data above, so both slots take pixel 2's
    // value to keep the curve continuous.
    spectrum[0] = spectrum[2];
    spectrum[1] = spectrum[2];
    
    return doubleSpectrum;
  }
  
  /**
   * Decodes the 16-bit and 32-bit little-endian fields of the status array into a JazStatus, and
   * throws IOException when the speed byte matches neither known value.
   */
  public SpectrometerStatus getStatus() 
    throws IOException 
  {
    logger.finest("Jaz Status.");
    
    byte sb[] = super.getStatusArray();
    JazStatus stat = new JazStatus();
    // Bytes 0 and 1 hold the pixel count, low byte first: 0x00, 0x08 give 0x0800 = 2048.
    stat.numPixels = ByteRoutines.makeWord(sb[1], sb[0]);
    // The integration time occupies bytes 2 to 5 with byte 5 most significant.
    stat.integrationTime = ByteRoutines.makeDWord(sb[5], sb[4], sb[3], sb[2]);
    stat.lampEnabled = sb[6] != 0;  // any non-zero is "on"
    stat.externalTriggerMode = sb[7];
    stat.takingScan = sb[8] != 0;
    stat.numPacketsInSpectra = sb[9];
    stat.powerDownFlag = sb[10];
    stat.packetCount = sb[11];
    // The speed byte is signed, so 0x80 arrives as -128 and Math.abs turns it into 128, which maps
    // to 480; 0 maps to 12.
    if(Math.abs(sb[14]) == 128) {
      stat.usbSpeed = 480;
    } else if (Math.abs(sb[14]) == 0) {
      stat.usbSpeed = 12;
    } else {
      stat.usbSpeed = 0;
      logger.severe("Error determining USB Communication Speed.");
      throw new IOException("Error determining USB Communication Speed.");
    }
    return stat;
  }

  /**
   * Reads the integration time back from the device status rather than from a cached value, so
   * each call is a USB round trip.
   */
  public int readIntegrationTime()
    throws IOException
  {
    JazStatus stat = (JazStatus)getStatus();
    return stat.integrationTime;
  }
  
  /**
   * Sends the same 0xC6 command with slot 1 and builds the string from reply bytes starting at
   * index 2, one char per byte, stopping at the first zero byte.
   */
  public String getSerialNumber()
    throws IOException
  {
   synchronized(out) {
      synchronized(in) {        
        String serialNumber = "";

        out[0] = (byte) 0xC6;
        out[1] = 0x01;
        usb.bulkOut(dataOutEndPoint, out, 2);
        usb.bulkIn(lowSpeedInEndPoint, in, 17);
        
        // The zero test comes before the bound test, so the reply must contain a zero byte among
        // indexes 2 to 16.
        for(int i = 2; in[i] != 0 && i < 17; i++) {
          serialNumber = serialNumber + (char) in[i];
        }

        logger.finest("Serial number: " + serialNumber);
        return serialNumber;
      }
    }
  }

  /**
   * Returns the array itself, so changes made by the caller alter this object's configurations.
   */
  public Configuration[] getChannelConfigurations()
  {
    return configurations;
  }
  
  public Configuration getConfiguration(int channelIndex)
  {
    // Indexes at or past the end return null; a negative index reaches the array access and throws
    // ArrayIndexOutOfBoundsException.
    if (channelIndex >= configurations.length){
      return null;  
    } else
      return configurations[channelIndex];
  }
  
  /**
   * Appends a status line read from the device, so toString makes a USB call; on failure it
   * returns the exception's message instead.
   */
  public String toString()
  {
    try {
      return super.toString() + "\n" + getStatus();
    } catch  (IOException e) {
      e.printStackTrace();
      return e.getMessage();
    }
  }

  //
  // Main functional pieces
  //
  
  public void setExternalTriggerMode(int mode)
    throws IOException
  {
    // The allowed modes depend on the probe: four modes when the minimum module version is at
    // least 147, otherwise mode 0 only.
    hardwareTrigger.setExternalTriggerMode(mode);
  }
  
  public Integer getExternalTriggerMode()
  {
    return hardwareTrigger.getExternalTriggerMode();
  }
  
  public ExternalTriggerMode[] getExternalTriggerModes()
  {
    return hardwareTrigger.getExternalTriggerModes();
  }
  
  /**
   * The nonlinearity, wavelength, stray-light and autonulling methods from here on use features
   * that initFeatures always creates, so they work on any opened device.
   */
  public Coefficients[] readNonlinearityCoefficientsFromSpectrometer()
  {
    return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
  }
  
  public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] coefficients)
    throws IOException
  {
    nonlinearity.writeNonlinearityCoefficientsToSpectrometer(coefficients);
  }
  
  public Coefficients[] getNonlinearityCoefficients()
  {
    return nonlinearity.getNonlinearityCoefficients();
  }
  
  public void setNonlinearityCoefficients(Coefficients[] coefficients)
  {
    nonlinearity.setNonlinearityCoefficients(coefficients);
  }
  
  public double[] getNonlinearityCoefficientsSingleChannel(int index)
  {
    return nonlinearity.getNonlinearityCoefficientsSingleChannel(index);
  }
  
  public void setNonlinearityCoefficientsSingleChannel(double[] nl, int index)
  {
    nonlinearity.setNonlinearityCoefficientsSingleChannel(nl, index);
  }
  
  /**
   * Asks the mux feature each time instead of reading channels.length, though both come from the
   * same source in openSpectrometer.
   */
  public int getNumberOfChannels()
  {
    return multiChannel.getNumberOfChannels();
  }
  
  public int getNumberOfEnabledChannels()
  {
    // Stores the value in numberOfEnabledChannels as well as returning it.
    numberOfEnabledChannels = multiChannel.getNumberOfEnabledChannels();
    return numberOfEnabledChannels;
  }
  
  public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer()
  {
    return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
  }
  
  public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] coefficients)
    throws IOException
  {
    wavelength.writeWavelengthCoefficientsToSpectrometer(coefficients);
  }
  
  public Coefficients[] getWavelengthCalibrationCoefficients()
  {
    return wavelength.getWavelengthCalibrationCoefficients();
  }
  
  public void setWavelengthCalibrationCoefficients(Coefficients[] coefficients)
  {
    wavelength.setWavelengthCalibrationCoefficients(coefficients);
  }
  
  public double[] getWavelengths(int index)
  {
    return wavelength.getWavelengths(index);
  }
  
  public void setWavelengths(double[] wl, int index)
  {
    wavelength.setWavelengths(wl, index);
  }
  
  public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer()
  {
    return straylight.readStrayLightCorrectionCoefficientFromSpectrometer();
  }
  
  public void writeStrayLightCoefficientToSpectrometer(Coefficients[] coefficients)
    throws IOException
  {
    straylight.writeStrayLightCoefficientToSpectrometer(coefficients);
  }
  
  public void setStrayLightCorrectionCoefficient(Coefficients[] coefficients)
  {
    straylight.setStrayLightCorrectionCoefficient(coefficients);
  }
  
  public Coefficients[] getStrayLightCorrectionCoefficient()
  {
    return straylight.getStrayLightCorrectionCoefficient();
  }
  
  public void setStrayLight(double strayLight, int index)
  {
    straylight.setStrayLight(strayLight, index);
  }

  public double getStrayLight(int index)
  {
    return straylight.getStrayLight(index);
  }
  
  /**
   * These autonulling calls leave selecting the channel to the feature object, which initFeatures
   * last pointed at the final channel.
   */
  public void setAutonullingConfiguration(AutonullingConfiguration configuration)
  {
    autonulling.setAutonullingConfiguration(configuration);
  }
  
  public void setAutonullingScanValue(int value)
  {
    autonulling.setAutonullingScanValue(value);
  }
  
  public void setAutonullingScanStatus(int value)
  {
    autonulling.setAutonullingScanStatus(value);
  }
  
  public void writeAutonullingConfigurationToSpectrometer()
    throws IOException
  {
    autonulling.writeAutonullingConfigurationToSpectrometer();
  }
  
  public AutonullingConfiguration readAutonullingConfigurationFromSpectrometer()
    throws IOException
  {
    return autonulling.readAutonullingConfigurationFromSpectrometer();
  }
  
  public int getAutonullingScanValue()
  {
    return autonulling.getAutonullingScanValue();
  }
  
  public int getAutonullingScanStatus()
  {
    return autonulling.getAutonullingScanStatus();
  }
  
  public AutonullingConfiguration getAutonullingConfiguration() {
    return autonulling.getAutonullingConfiguration();
  }
  
  /**
   * Strobe, GPIO and internal-trigger calls need singleStrobe, gpio and the other fields created
   * when DPUFPGAVersion is at least 0x85; otherwise the field is null and the call throws
   * NullPointerException.
   */
  public void setSingleStrobeLow(int counts)
    throws IOException
  {
    singleStrobe.setSingleStrobeLow(counts);
  }
  
  public void setSingleStrobeHigh(int counts)
    throws IOException
  {
    singleStrobe.setSingleStrobeHigh(counts);
  }
  
  public double getSingleStrobeCountsToMicros(int counts)
  {
    return singleStrobe.getSingleStrobeCountsToMicros(counts);
  }

  public int getSingleStrobeMinimum()
  {
    return singleStrobe.getSingleStrobeMinimum();
  }
  
  public int getSingleStrobeMaximum()
  {
    return singleStrobe.getSingleStrobeMaximum();
  }
  
  public int getSingleStrobeLow()
    throws IOException
  {
    return singleStrobe.getSingleStrobeLow();
  }
  
  public int getSingleStrobeIncrement()
  {
    return singleStrobe.getSingleStrobeIncrement();
  }
  
  public int getSingleStrobeHigh()
    throws IOException
  {
    return singleStrobe.getSingleStrobeHigh();
  }

  public void setSingleStrobeEnable(boolean value)
    throws IOException
  {
    singleStrobe.setSingleStrobeEnable(value);
  }

  public boolean getSingleStrobeEnable()
    throws IOException
  {
    return singleStrobe.getSingleStrobeEnable();
  }
  
  public boolean[] getChannelsPresent()
  {
    return multiChannel.getChannelsPresent();
  }
  
  public boolean isChannelPresent(int index)
  {
    return multiChannel.isChannelPresent(index);
  }
  
  public void setChannels(SpectrometerChannel[] channels)
  {
    multiChannel.setChannels(channels);
  }
  
  /**
   * lastSelectedChannel is updated only after the mux call returns, so a failed switch leaves the
   * previous selection recorded.
   */
  public void setChannelMux(int index)
    throws IOException
  {
    multiChannel.setChannelMux(index);
    lastSelectedChannel = index;
  }
  
  public void setChannelStatus(int index, boolean status)
  {
    multiChannel.setChannelStatus(index, status);
  }

  /**
   * Always throws UnsupportedOperationException, whatever status is passed.
   */
  public void setDeepWellStatus(boolean status)
    throws IOException
  {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Changes the present status for the specified spectrometer channel.
   * @param index channel index
   * @param present <code>true</code> to mark the channel as present
   */
  public void setChannelPresent(int index, boolean present)
    throws IOException
  {
    multiChannel.setChannelPresent(index, present);
  }

  public boolean isDeepWell()
  {
    return multiChannel.isDeepWell();
  }

  public boolean isInterpolationEnabled() 
  {
    return multiChannel.isInterpolationEnabled();
  }
  
  public void setInterpolationEnabled(boolean enabled)
  {
    multiChannel.setInterpolationEnabled(enabled);
  }
  
  
  public void addChannelListener(MultiChannelListener listener)
  {
    multiChannel.addChannelListener(listener);
  }
  
  public void removeChannelListener(MultiChannelListener listener) 
  {
    multiChannel.removeChannelListener(listener);
  }

  public int[] getChannelIndices()
  {
    return multiChannel.getChannelIndices();
  }

  public boolean isRotatorEnabled()
  {
    return multiChannel.isRotatorEnabled();
  }

  public void setRotatorEnabled(boolean enabled)
  {
    multiChannel.setRotatorEnabled(enabled);
  }
  
  public void setExternalTriggerDelay(int counts)
    throws IOException
  {
    // triggerDelay exists only when the minimum module version is at least 147; below that, this
    // and the other trigger-delay methods throw NullPointerException.
    triggerDelay.setExternalTriggerDelay(counts);
  }

  public Integer getExternalTriggerDelay()
  {
    return triggerDelay.getExternalTriggerDelay();
  }
  
  public double triggerDelayCountsToMicroseconds(int counts)
  {
    return triggerDelay.triggerDelayCountsToMicroseconds(counts);
  }
  
  public int getExternalTriggerDelayMinimum()
  {
    return triggerDelay.getExternalTriggerDelayMinimum();
  }
  
  public int getExternalTriggerDelayMaximum()
  {
    return triggerDelay.getExternalTriggerDelayMaximum();
  }
  
  public int getExternalTriggerDelayIncrement()
  {
    return triggerDelay.getExternalTriggerDelayIncrement();
  }
  
  /**
   * Does nothing on this device.
   *
   * @throws IOException    if an I/O error occurs
   */
  public void setPowerUpPOTValues()
    throws IOException
  {
  }
  
  /**   
   * Returns the current POT values.  Index [0] holds the visible
   * intensity and index [1] the UV intensity; indices [2] and [3]
   * are 0 when the respective intensity is above zero, otherwise -1.
   *
   * @return POT values
   * @throws IOException    if an I/O error occurs
   */
  public short[] getPOTValues()
    throws IOException
  {
    // Example: visible 255 and UV 0 give {255, 0, 0, -1}; the third and fourth entries are -1 only
    // when the intensity is zero or negative.
    short[] values = new short[4];
    
    values[0] = (short)visIntensity;
    values[1] = (short)uvIntensity;
    if (visIntensity > 0) {
      values[2] = 0;
    } else {
      values[2] = -1;
    }
    if (uvIntensity > 0) {
      values[3] = 0;
    } else {
      values[3] = -1;
    }
  
    return values;    
  }
  
  /**   
   * Changes the POT value where 'pot' is the index of the 
   * POT (POT0 is the visible intensity, POT1 the UV intensity).
   * The value is sent to the device as a single byte.
   *
   * @param pot    the POT channel to set
   * @param values    the POT value to set for the specified pot
   * @throws IOException    if an I/O error occurs
   */
  public void setPOTValue (int pot, int values)
      throws IOException
  {
    // Only out is locked because this command reads no reply; the 10 ms pause below also happens
    // while holding the lock, which holds back other writers until it ends.
    synchronized(out) {
      // POTs 2 and 3 pass this check and are sent to the device, but only POTs 0 and 1 update the
      // cached intensities.
      if ((pot < 0) || (pot > 3)) {
        throw new IllegalArgumentException("Invaild POT value. Must be between 0-3.");
      }
    
      if (pot == 0) {
        visIntensity = values;
      } else if (pot == 1) {
        uvIntensity = values;
      }

      out[0] = 0x40;
      out[1] = (byte)pot;
      // Only the low 8 bits are sent: 300 goes out as 44, while the cache keeps 300.
      out[2] = (byte)values;
      usb.bulkOut(dataOutEndPoint, out, 3);
    
      // The pause runs after every write; an interrupt is printed and the method returns normally
      // without restoring the thread's interrupt flag.
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns the current state of all of the GPIO value pins in a
   * <code>BitSet</code> object, where the [0..total-1] bits of the
   * <code>BitSet</code> correspond to the GPIO value pins.
   */
  public BitSet getValueBits() throws IOException
  {
    // gpio is non-null only when DPUFPGAVersion is at least 0x85, which holds for every GPIO
    // method below.
    return gpio.getValueBits();
  }
  
  /**
   * Returns the current state of a single GPIO value pin.
   */
  public int getValueBit(int bitNumber) throws IOException
  {
    return gpio.getValueBit(bitNumber);
  }
  
  /**
   * Sets the state of all of the GPIO value pins.
   */
  public void setValueAllBits(BitSet bitSet) throws IOException
  {
    gpio.setValueAllBits(bitSet);
  }
  
  /**
   * Sets the state of a block of GPIO value pins.
   *
   * @param bitmask    value to set the block of pins to
   */
  public void setValueBitmask(short bitmask) throws IOException
  {
    gpio.setValueBitmask(bitmask);
  }
  
  /**
   * Sets the state of a single GPIO value pin.
   */
  public void setValueBit(int bit, boolean value) throws IOException
  {
    gpio.setValueBit(bit, value);
  }
  
  /**
   * Returns the current state of all of the GPIO direction pins in a
   * <code>BitSet</code> object, where the [0..total-1] bits of the
   * <code>BitSet</code> correspond to the GPIO direction pins.
   */
  public BitSet getDirectionBits() throws IOException
  {
    return gpio.getDirectionBits();
  }
  
  /**
   * Sets the state of all of the GPIO direction pins.
   */
  public void setDirectionAllBits(BitSet bitSet) throws IOException
  {
    gpio.setDirectionAllBits(bitSet);
  }
  
  /**
   * Sets the state of a block of GPIO direction pins.
   *
   * @param bitmask    value to set the block of pins to
   */
  public void setDirectionBitmask(short bitmask) throws IOException
  {
    gpio.setDirectionBitmask(bitmask);
  }
  
  /**
   * Sets the state of a single GPIO direction pin.
   */
  public void setDirectionBit(int bit, boolean value) throws IOException
  {
    gpio.setDirectionBit(bit, value);
  }
  
  /**
   * Returns the current state of all of the GPIO MUX pins in a
   * <code>BitSet</code> object, where the [0..total-1] bits of the
   * <code>BitSet</code> correspond to the GPIO MUX pins.
   */
  public BitSet getMuxBits() throws IOException
  {
    return gpio.getMuxBits();
  }
  
  /**
   * Number of GPIO pins.
   */
  public int getNumberOfPins()
  {
    return gpio.getNumberOfPins();
  }
  
  /**
   * Sets the state of all of the GPIO MUX pins.
   */
  public void setMuxAllBits(BitSet bitSet) throws IOException
  {
    gpio.setMuxAllBits(bitSet);
  }
  
  /**
   * Sets the state of a block of GPIO MUX pins.
   *
   * @param bitmask    value to set the block of pins to
   */
  public void setMuxBitmask(short bitmask) throws IOException
  {
    gpio.setMuxBitmask(bitmask);
  }
  
  /**
   * Sets the state of a single GPIO MUX pin.
   */
  public void setMuxBit(int bit, boolean value) throws IOException
  {
    gpio.setMuxBit(bit, value);
  }
  
  /**
   * Returns the total number of GPIOx port bits.
   */
  public int getTotalGPIOBits()
  {
    return gpio.getTotalGPIOBits();
  }
  
  /**
   * Sets the continuous strobe delay.
   */
  public void setContinuousStrobeDelay(int durationOfPhase)
    throws IOException
  {
    // Needs the continuousStrobe field, created under the same 0x85 threshold as gpio.
    continuousStrobe.setContinuousStrobeDelay(durationOfPhase);
  }
  
  public int getContinuousStrobeDelayIncrement(int magnitude)
  {
    return continuousStrobe.getContinuousStrobeDelayIncrement(magnitude);
  }
  
  /**
   * Returns the duration of counts in microseconds.
   */
  public double continuousStrobeCountsToMicros(int counts)
  {
    return continuousStrobe.continuousStrobeCountsToMicros(counts);
  }
  
  public int getContinuousStrobeDelayMinimum()
  {
    return continuousStrobe.getContinuousStrobeDelayMinimum();
  }
  
  public int getContinuousStrobeDelayMaximum()
  { 
    return continuousStrobe.getContinuousStrobeDelayMaximum();
  }
  
  public Integer getContinuousStrobeDelay()
  {
    return continuousStrobe.getContinuousStrobeDelay();
  }

  public void setContinuousStrobePeriod(int duration)
    throws IOException
  {
    continuousStrobe.setContinuousStrobePeriod(duration);
  }

  public int getContinuousStrobePeriod()
  {
    return continuousStrobe.getContinuousStrobePeriod();
  }

  public void setContinuousModeType(boolean enable)
    throws IOException
  {
    continuousStrobe.setContinuousModeType(enable);
  }

  public boolean getContinuousModeType()
  {
    return continuousStrobe.getContinuousModeType();
  }

  public void setDelayAfterIntegration(int delay)
    throws IOException
  {
    continuousStrobe.setDelayAfterIntegration(delay);
  }

  public int getDelayAfterIntegration()
  {
    return continuousStrobe.getDelayAfterIntegration();
  }

  public void setContinuousEnable(boolean value)
    throws IOException
  {
    continuousStrobe.setContinuousEnable(value);
  }

  public boolean getContinuousEnable()
  {
    return continuousStrobe.getContinuousEnable();
  }
  
  /**
   * internalTrigger is created under the same 0x85 threshold, so these trigger-source calls need a
   * DPU FPGA version of at least 0x85.
   */
  public void setTriggerSource(TriggerSource source)
    throws IOException
  {
    internalTrigger.setTriggerSource(source);
  }
  
  public void setInternalTriggerPeriodMicros(int micros)
    throws IOException
  {
    internalTrigger.setInternalTriggerPeriodMicros(micros);
  }
  
  public TriggerSource getTriggerSource()
  {
    return internalTrigger.getTriggerSource();
  }
  
  public int getInternalTriggerPeriodMinimum()
  {
    return internalTrigger.getInternalTriggerPeriodMinimum();
  } 
  
  public Integer getInternalTriggerPeriodMicros()
  {
    return internalTrigger.getInternalTriggerPeriodMicros();
  }
  
  public int getInternalTriggerPeriodMaximum()
  {
    return internalTrigger.getInternalTriggerPeriodMaximum();
  }
  
  public int getInternalTriggerPeriodIncrement()
  {
    return internalTrigger.getInternalTriggerPeriodIncrement();
  }
  
  //
  // indy feature
  // 
  
  public int getNumberOfIndyModules() 
    throws IOException
  {
    // Returning 0 when no Indy module was probed lets callers learn the count without a null indy
    // field; only the counting methods have this check.
    if (false == hasIndy)
    {
      return 0;
    }
    return indy.getNumberOfIndyModules();
  }
  
  public int getNumberOfVoltageOutputs(int moduleIndex) 
    throws IOException
  {
    if (false == hasIndy)
    {
      return 0;
    }
    return indy.getNumberOfVoltageOutputs(moduleIndex);
  }
  
  public int getNumberOfVoltageInputs(int moduleIndex) 
    throws IOException
  {
    if (false == hasIndy)
    {
      return 0;
    }
  return indy.getNumberOfVoltageInputs(moduleIndex); 
  }
  
  public int getNumberOfCurrentOutputs(int moduleIndex) 
    throws IOException
  {
    if (false == hasIndy)
    {
      return 0;
    }    
    return indy.getNumberOfCurrentOutputs(moduleIndex);
  }
  
  public int getNumberOfCurrentInputs(int moduleIndex) 
    throws IOException
  {
    if (false == hasIndy)
    {
      return 0;
    }    
    return indy.getNumberOfCurrentInputs(moduleIndex);
  }
  
  public int getNumberOfIndyGPIO(int moduleIndex) 
    throws IOException
  {
    if (false == hasIndy)
    {
      return 0;
    }    
    return indy.getNumberOfIndyGPIO(moduleIndex);
  }
  
  public int getVoltageOutputMaximumCounts(int moduleIndex, int channel) {
    if (false == hasIndy)
    {
      return 0;
    }    
    return indy.getVoltageOutputMaximumCounts(moduleIndex, channel);
  }
  
  public int getCurrentOutputMaximumCounts(int moduleIndex, int channel) {
    if (false == hasIndy)
    {
      return 0;
    }    
    return indy.getCurrentOutputMaximumCounts(moduleIndex, channel);
  }
  
  /**
   * From here on the Indy methods call indy directly with no hasIndy check, so callers should
   * confirm getNumberOfIndyModules is above zero first.
   */
  public IndyVoltageSample[] sampleVoltageInputs(int moduleIndex) 
    throws IOException
  {
    return indy.sampleVoltageInputs(moduleIndex);
  }
  
  public IndyVoltageSample[] getVoltageOutputs(int moduleIndex) 
    throws IOException
  {
    return indy.getVoltageOutputs(moduleIndex);
  }
  
  public IndyCurrentSample[] sampleCurrentInputs(int moduleIndex) 
    throws IOException
  {
    return indy.sampleCurrentInputs(moduleIndex);
  }
  
  public IndyCurrentSample[] getCurrentOutputs(int moduleIndex) 
    throws IOException
  {
    return indy.getCurrentOutputs(moduleIndex);
  }
  
  public boolean[] getCurrentOutputEnables(int moduleIndex) 
    throws IOException {
    return indy.getCurrentOutputEnables(moduleIndex);
  }  
  
  public boolean[] getCurrentOutputEnergized(int moduleIndex) 
    throws IOException {
    return indy.getCurrentOutputEnergized(moduleIndex);
  }
  
  public int getIndyGPIOInputValues(int moduleIndex) 
    throws IOException {
    return indy.getIndyGPIOInputValues(moduleIndex);
  }
  
  public int getIndyGPIOOutputValues(int moduleIndex) 
    throws IOException {
    return indy.getIndyGPIOOutputValues(moduleIndex);
  }
  
  public int getIndyGPIOOutputEnables(int moduleIndex) 
    throws IOException {
    return indy.getIndyGPIOOutputEnables(moduleIndex);
  }
  
  public boolean getExcitationEnable(int moduleIndex, int channel) 
    throws IOException {
    return indy.getExcitationEnable(moduleIndex, channel);
  }
  
  public float getExcitationVoltage(int moduleIndex, int channel) 
    throws IOException {
    return indy.getExcitationVoltage(moduleIndex, channel);
  }
  
  /**
   * Unlike its neighbours this lookup declares no IOException, though it still goes through the
   * same indy field.
   */
  public float[] getExcitationVoltageOptions(int moduleIndex, int channel) {
    return indy.getExcitationVoltageOptions(moduleIndex, channel);
  }
  
  public int getCurrentOutputCalibration4mA(int moduleIndex, int channel) 
    throws IOException {
    return indy.getCurrentOutputCalibration4mA(moduleIndex, channel);
  }  
  
  public int getCurrentOutputCalibration20mA(int moduleIndex, int channel) 
    throws IOException {
    return indy.getCurrentOutputCalibration20mA(moduleIndex, channel);
  }  
        
  /**
   * The setters pass the module index and channel straight through; range checking, if any,
   * happens in the Indy feature, not here.
   */
  public void setVoltageOutputVolts(int moduleIndex, int channel, float volts)
    throws IOException
  {
    indy.setVoltageOutputVolts(moduleIndex, channel, volts);
  }

  public void setVoltageOutputCounts(int moduleIndex, int channel, int counts)
    throws IOException
  {
    indy.setVoltageOutputCounts(moduleIndex, channel, counts);
  }

  public void setCurrentOutputMilliamps(int moduleIndex, int channel, float milliamps)
    throws IOException
  {
    indy.setCurrentOutputMilliamps(moduleIndex, channel, milliamps);
  }
  
  public void setCurrentOutputCounts(int moduleIndex, int channel, int counts)
    throws IOException
  {
    indy.setCurrentOutputCounts(moduleIndex, channel, counts);
  }
  
  /**
   * outputValueVector, enableVector and mask are passed unchanged in the same order as this
   * method's parameters.
   */
  public void setIndyGPIOConfiguration(int moduleIndex, int outputValueVector, int enableVector, int mask)
    throws IOException
  {
    indy.setIndyGPIOConfiguration(moduleIndex, outputValueVector, enableVector, mask);
  }
  
  public void setIndyGPIOOutputValues(int moduleIndex, int valueVector, int mask)
    throws IOException
  {
    indy.setIndyGPIOOutputValues(moduleIndex, valueVector, mask);
  }

  public void setCurrentOutputEnable(int moduleIndex, int channel, boolean enabled)
    throws IOException
  {
    indy.setCurrentOutputEnable(moduleIndex, channel, enabled);
  }
  
  public void setExcitationVoltage(int moduleIndex, int channel, float volts)
    throws IOException
  {
    indy.setExcitationVoltage(moduleIndex, channel, volts);
  }
  
  public void setExcitationEnable(int moduleIndex, int channel, boolean enabled)
    throws IOException
  {
    indy.setExcitationEnable(moduleIndex, channel, enabled);
  }
  
  /**
   * The 4 mA and 20 mA calibration setters take raw counts, the same unit that
   * getCurrentOutputCalibration4mA and getCurrentOutputCalibration20mA return.
   */
  public void setCurrentOutputCalibration4mA(int moduleIndex, int channel, int counts) 
    throws IOException
  {
    indy.setCurrentOutputCalibration4mA(moduleIndex, channel, counts);
  }  
  
  public void setCurrentOutputCalibration20mA(int moduleIndex, int channel, int counts) 
    throws IOException
  {
    indy.setCurrentOutputCalibration20mA(moduleIndex, channel, counts);
  }

}
