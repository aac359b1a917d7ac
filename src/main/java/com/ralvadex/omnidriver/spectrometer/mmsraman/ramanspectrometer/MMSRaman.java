/*
 * Drives one Raman spectrometer over USB: it opens the device, reads its capability block, takes
 * CCD exposures and asks the device for reconstructed spectra. Every device command goes through
 * the inherited process() call, holding the shared in and out buffers locked in that order;
 * requests are staged at out[6] onward and replies are read from in[7] onward. openSpectrometer()
 * has to run first, because it builds the feature providers that most getters and setters here
 * delegate to. An exposure runs as start, query, get, end, and getSpectrum() chains these steps
 * with a reconstruction request.
 */
package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.features.exposureimage.ExposureImageGUIProvider;
import com.ralvadex.omnidriver.features.exposureimage.ExposureImageImpl;
import com.ralvadex.omnidriver.features.exposureimage.ExposureListener;
import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRate;
import com.ralvadex.omnidriver.features.masterclockrate.MasterClockRateImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.ExposureImageable;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.IntegrationTimeChangeListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.SpectrometerExposure;
import com.ralvadex.omnidriver.spectra.SpectrometerReconstruction;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration.CalibrationGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.calibration.CalibrationImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter.CCDShutter;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter.CCDShutterGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdshutter.CCDShutterImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperature;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperatureGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.ccdtemperature.CCDTemperatureImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware.Firmware;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware.FirmwareGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.firmware.FirmwareImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.laser.LaserProviderImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.masterclockrate.MasterClockRateImpl_MMSRaman;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.Status;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.StatusGUIProvider;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.status.StatusImpl;
import com.ralvadex.omnidriver.spectrometer.mmsraman.features.wavelengthcalibration.WavelengthCalibrationImpl_MMSRaman;
import com.ralvadex.utilities.ByteRoutines;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * MMSRaman
 * This class represents a MMSRaman Spectrometer.  It implements several interfaces
 * that allow generic control of the device as well as control specific to this device.
 *
 * Features, such as Calibration, are held as member variables, created and registered
 * in the feature map in initFeatures(), which openSpectrometer() calls.  Most getters
 * and setters simply delegate to the matching feature provider.
 *
 * Communication with the spectrometer is done through the inherited process() method,
 * which takes the function number to send and, for functions with input parameters,
 * the number of bytes of out[] to send.
 */
public class MMSRaman extends MMSRamanSpectrometer
                                                         implements CCDTemperature,
                                                                    CCDShutter,
                                                                    LaserProvider,
                                                                    Firmware,
                                                                    WavelengthCalibrationProvider,
                                                                    MasterClockRate,
                                                                    Status,
                                                                    ExposureImageable
{

    //////////////
    // Spectrometer information
    //////////////
    protected int ccdWidth, ccdHeight, ccdBitsPerPixel;
    /**
     * Set from byte 13 of the Get Spectrometer Info reply. getGUIFeatures() uses it to decide
     * whether the shutter panel is offered.
     */
    protected boolean shutterSupport = false;
    /**
     * Raw CCD type byte from the info reply. It is only shown by toString().
     */
    protected int ccdType;
    /**
     * These three flags come from info reply bytes 22, 23 and 24; a flag is true only when its
     * byte is exactly 1.
     */
    protected boolean calibrationSupport = false;
    protected boolean spectraReconstruction = false;
    protected boolean temperatureRegulation = false;
    protected byte numberGeneralIOLines;
    protected byte numberAccessoryIOLines;
    protected short adClockFrequency;
    /**
     * Word read from info reply offset 56. The switch at the end of getSpectrometerInfo() turns it
     * into strPixelBinningMode.
     */
    protected int pixelBinningMode = 0;
    protected String strPixelBinningMode = "N/A";
    private boolean interlock = true;
    /**
     * Reconstruction mode that getSpectrum() uses. It starts at 1 (light and dark); only 1 and 2
     * are accepted there, and any other value makes getSpectrum() throw IllegalArgumentException.
     */
    private byte reconstructionType = 1;

    // Providers
    private CalibrationGUIProvider calibration;
    /**
     * Created in initFeatures(). They stay null until openSpectrometer() has run, so delegating
     * methods called earlier throw NullPointerException.
     */
    private CCDTemperatureGUIProvider ccdTemperature;
    private CCDShutterGUIProvider ccdShutter;
    private LaserGUIProvider laserProvider;
    private ExposureImageGUIProvider exposureImage;
    private WavelengthCalibrationGUIProvider wavelength;
    private FirmwareGUIProvider firmware;
    /**
     * Typed by interface, unlike the others, but cast to MasterClockRateImpl when it is put into
     * the feature map.
     */
    private MasterClockRate masterClockRate;
    private StatusGUIProvider status;

    /**
     * Static, so one 64-slot array is shared by every instance of this class and handed out by
     * getScoreboard().
     */
    static Spectrometer[] scoreboard = new Spectrometer[64];
    
    // Here are the Spectrometer get Exposure functions and data
    private boolean exposureInProgress;
    /**
     * lastExposure is replaced on each startExposure(). The other three keep the most recent
     * exposure of each type, assigned at the end of getExposure(), and getReconstruction() and
     * getLightExposure() read them.
     */
    SpectrometerExposure lastExposure, lightExposure, darkExposure, referenceExposure;

    // Reconstruction
    SpectrometerReconstruction reconstruction = new SpectrometerReconstruction();

    /**
     * Created lazily on the first addExposureListener(); while it is null, firing an event does
     * nothing.
     */
    private transient ArrayList exposureListenerList;

    /**
     * Vector methods are synchronized, so listeners can be added or removed while
     * fireIntegrationTimeChanged() takes its snapshot.
     */
    private Vector integrationTimeChangeListeners = new Vector();

    /**
     * Holds a newline-separated list of method names, each paired with its JVM type descriptor.
     */
    private static String __extern__ = "__extern__\n<init>,()V\n<init>,(I)V\nopenSpectrometer,(I)V\ngetGUIFeatures,()[Lcom/ralvadex/omnidriver/interfaces/GUIProvider;\ngetSerialNumber,()Ljava/lang/String;\ngetModelNumber,()Ljava/lang/String;\ngetSpectrometerInfo,()V\ngetIntegrationTime,()F\nsetIntegrationTime,(I)V\ngetSpectrometerExposure,(BB)Lcom/ralvadex/omnidriver/spectra/SpectrometerExposure;\nstartExposure,(BB)V\nqueryExposure,()Z\ngetExposure,()Lcom/ralvadex/omnidriver/spectra/SpectrometerExposure;\nendExposure,()V\nendExposure,(B)V\ngetReconstruction,(B)Lcom/ralvadex/omnidriver/spectra/SpectrometerReconstruction;\nreset,()V\ngetReconstructionType,()B\nsetReconstructionType,(B)V\ngetSpectrum,(Lcom/ralvadex/omnidriver/spectra/Spectrum;)Lcom/ralvadex/omnidriver/spectra/Spectrum;\ngetDarkExposure,()V\ngetLightExposure,()V\ngetCcdWidth,()I\ngetCcdHeight,()I\nisExposureInProgress,()Z\nsetStrobeEnable,(Z)V\nreadCalibrationFromSpectrometer,()V\nwriteCalibrationToSpectrometer,(Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;)V\ngetCalibration,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRamanCalibration;\ngetLaser,(I)Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\ngetLasers,()[Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;\nsetLasers,([Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/Laser;)V\ngetNumberOfEnabledLasers,()I\nsetLaserInfo,(I)V\ngetLaserInfo,(I)V\ngetNumberOfSupportedLasers,()I\nsetNumberOfSupportedLasers,(I)V\nsetDefaultLaser,(I)V\ngetDefaultLaser,()I\nisLaserTemperatureRegulation,()Z\nsetLaserTemperatureRegulation,(Z)V\ngetLaserTemperatureInfo,()V\nsetLaserTemperatureInfo,()V\ngetMinimumLaserSetpoint,()I\nsetMinimumLaserSetpoint,(I)V\ngetMaximumLaserSetpoint,()I\nsetMaximumLaserSetpoint,(I)V\nsetLaserPowerInfo,(I)V\ngetLaserPowerInfo,()I\nisLaserPowerRegulation,()Z\nsetLaserPowerRegulation,(Z)V\ngetMinimumLaserPowerSetpoint,()I\nsetMinimumLaserPowerSetpoint,(I)V\ngetMaximumLaserPowerSetpoint,()I\nsetMaximumLaserPowerSetpoint,(I)V\ngetCCDTemperatureInfo,()V\nsetCCDTemperatureInfo,(ZF)V\nisTemperatureRegulation,()Z\nsetTemperatureRegulation,(Z)V\ngetCCDSetpoint,()F\nsetCCDSetpoint,(F)V\ngetMinimumCCDSetpoint,()I\nsetMinimumCCDSetpoint,(I)V\ngetMaximumCCDSetpoint,()I\nsetMaximumCCDSetpoint,(I)V\ngetThermistor,()F\nisThermFault,()Z\nisTempLock,()Z\ngetShutterState,()B\nisShutterOpen,()Z\nopenShutter,()V\ncloseShutter,()V\nreadWavelengthCalibrationCoefficientsFromSpectrometer,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nwriteWavelengthCoefficientsToSpectrometer,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetWavelengthCalibrationCoefficients,()[Lcom/ralvadex/omnidriver/spectrometer/Coefficients;\nsetWavelengthCalibrationCoefficients,([Lcom/ralvadex/omnidriver/spectrometer/Coefficients;)V\ngetWavelengths,(I)[D\nsetWavelengths,([DI)V\nupdateFX2,(Ljava/io/File;J)V\nupdateDSP,(Ljava/io/File;J)V\nupdateFPGA,(Ljava/io/File;J)V\ngetFirmwareVersion,()Ljava/lang/String;\nsetDSPFirmwareVersion,(Ljava/lang/String;)V\ngetDSPFirmwareVersion,()Ljava/lang/String;\nsetFPGAFirmwareVersion,(Ljava/lang/String;)V\ngetFPGAFirmwareVersion,()Ljava/lang/String;\nsetUSBFirmwareVersion,(Ljava/lang/String;)V\ngetUSBFirmwareVersion,()Ljava/lang/String;\ngetSpectrometer,()Lcom/ralvadex/omnidriver/spectrometer/mmsraman/ramanspectrometer/MMSRaman;\nsetMasterClock,(I)V\ngetLEDFlashCodes,()[Ljava/lang/String;\ntoString,()Ljava/lang/String;\ngetConfiguration,()Lcom/ralvadex/omnidriver/spectrometer/Configuration;\naddExposureListener,(Lcom/ralvadex/omnidriver/features/exposureimage/ExposureListener;)V\nremoveExposureListener,(Lcom/ralvadex/omnidriver/features/exposureimage/ExposureListener;)V\ngetLastExposure,()Lcom/ralvadex/omnidriver/spectra/SpectrometerExposure;\nhas1DMode,()Z\nset2DMode,(I)V\nset1DMode,(I)V\nis2DMode,()Z\nis1DMode,()Z\nget2DintegrationTime,()I\naddIntegrationTimeChangeListener,(Lcom/ralvadex/omnidriver/interfaces/IntegrationTimeChangeListener;)V\nremoveIntegrationTimeChangeListener,(Lcom/ralvadex/omnidriver/interfaces/IntegrationTimeChangeListener;)V\nfireIntegrationTimeChanged,(I)V\n";

    /**
    //Opens the next unclaimed spectrometer
    */
    public MMSRaman(  ) throws IOException {
        // The no-argument form claims whichever unit openNextUnclaimedUSB() picks. Any exception
        // from endpoint setup or opening is swallowed, so construction can succeed with no device
        // opened.
        super(  );
        try {
            setEndpoints( );
            openNextUnclaimedUSB( );
        }
        catch( Exception e ) {
            //Failure to open a unit is ignored here.
        }
    }

    /**
     * Returns the class-wide static array, so all MMSRaman instances see the same slots.
     */
    protected Spectrometer[] getScoreboard( ){
        return scoreboard;
    }

    /**
     * Unlike the no-argument constructor, this one lets failures to open the given index propagate
     * as IOException.
     */
    public MMSRaman( int deviceIndex ) throws IOException {
        super(  );
        setEndpoints( );
        openSpectrometer( deviceIndex );
    }

    /**
     * The order of steps matters. The USB handle and index come first because every process() call
     * needs them. initFeatures() must run before getSpectrometerInfo(), since that parser stores
     * CCD, laser and firmware values through the providers. discoverLasers() needs the laser count
     * that the info reply supplies.
     */
    public void openSpectrometer( int i ) throws IOException {
        // The increment and base are in microseconds: a 1000 µs step on a base of 1,000,000 µs per
        // second.
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1000000;
        stabilityScan = false;
        // USB vendor and product IDs passed to openDevice(); index i picks among the matching
        // units.
        vendorID = 0x184C;
        productID = 0x0000;

        usb.openDevice(vendorID, productID, i);
        deviceIndex = i;

        //This call relies on usb and deviceIndex being set up above.
        integrationTime = Float.floatToIntBits(getIntegrationTime());

        initFeatures(usb);

        //////////////
        // Populate spectrometer info into contained vars
        //////////////
        getSpectrometerInfo( );

        discoverLasers();

        // Only the width is used as the pixel count, so a 2D CCD of 1024 x 256 reports 1024
        // pixels.
        numberOfCCDPixels = ccdWidth;
        // Dead-column counts from the calibration provider's calibration object, left plus right;
        // for example, 4 + 4 gives 8 dark pixels.
        numberOfDarkCCDPixels = calibration.getCalibration( ).getNumberOfDeadPixelColumnsLeft( )
            + calibration.getCalibration( ).getNumberOfDeadPixelColumnsRight( );
        // Full-scale count scaled by 4 * 24. At 16 bits per pixel this gives 65535 * 96 = 6291360.
        maxIntensity = (( 1 << ccdBitsPerPixel ) - 1) * 4 * 24;
        channels = new MMSRamanChannel[1];
        // The array has a single slot, so channelIndex must be 0 here or this store throws
        // ArrayIndexOutOfBoundsException.
        channels[ channelIndex ] = new MMSRamanChannel( this, new Coefficients( ), channelIndex );
        // The default laser must already be registered by discoverLasers(), or getLaser() has no
        // entry for it.
        channels[0].setLaserWavelength(new Float(getLaser(getDefaultLaser()).getLaserWavelength()).doubleValue());
        channels[0].setInterlock( getLaser( getDefaultLaser() ).isSafetyKeyOn() );

        logger.fine( "MMSRaman has been opened at index " + i );
        finishConstruction( );
    }

    /**
     * Each provider gets the USB interface and this spectrometer. The device-specific wavelength
     * and master clock implementations are stored under the generic Impl class keys, so lookups by
     * those keys find them.
     */
    private void initFeatures( USBInterface usb ) throws IOException {
        // Feature Providers
        calibration = new CalibrationImpl( usb, this );
        ccdTemperature = new CCDTemperatureImpl( usb, this );
        ccdShutter = new CCDShutterImpl( usb, this );
        laserProvider = new LaserProviderImpl( usb, this );
        exposureImage = new ExposureImageImpl( this );
        firmware = new FirmwareImpl( usb, this );
    	wavelength = new WavelengthCalibrationImpl_MMSRaman( usb, this );
        masterClockRate = new MasterClockRateImpl_MMSRaman( usb, this );
        // StatusImpl takes no USB handle and is not put in featureMap; it is reached only through
        // getGUIFeatures() and getLEDFlashCodes().
        status = new StatusImpl( );

        // Add features to Map
        featureMap.put( CalibrationImpl.class, ( CalibrationImpl )calibration );
        // Each cast requires the stored object to extend the named Impl class, or a
        // ClassCastException ends initialization.
        featureMap.put( CCDTemperatureImpl.class, ( CCDTemperatureImpl )ccdTemperature );
        featureMap.put( CCDShutterImpl.class, ( CCDShutterImpl )ccdShutter );
        featureMap.put( LaserProviderImpl.class, ( LaserProviderImpl )laserProvider );
        featureMap.put( ExposureImageImpl.class, ( ExposureImageImpl )exposureImage );
        featureMap.put( FirmwareImpl.class, ( FirmwareImpl )firmware );
        featureMap.put( WavelengthCalibrationImpl.class, ( WavelengthCalibrationImpl )wavelength );
        featureMap.put( MasterClockRateImpl.class, ( MasterClockRateImpl )masterClockRate );
    }

    //Nothing to do in formatData; spectra are produced by getSpectrum() from the reconstruction.
    protected Spectrum formatData( byte[] rawDataFromSpectrometer, Spectrum spectrum ) throws IOException {
        // The raw buffer is ignored and the spectrum is returned as passed in.
        return spectrum;
    }

    /*
    //////////////
    // Begin GUIFeaturesInterface implementation
    //////////////
    */

    public GUIProvider[] getGUIFeatures( ) {
        // The order added is the order returned. The first four panels are always present and the
        // last three depend on values read by getSpectrometerInfo().
        Vector features = new Vector( );
        features.add( exposureImage );
        features.add( laserProvider );
        features.add( wavelength );
        features.add( firmware );
        if( temperatureRegulation )
            features.add( ccdTemperature );
        if( shutterSupport )
            features.add( ccdShutter );
        if( firmwareVersionNumber >= 3030 )
            features.add( status );
        return (( GUIProvider[] ) features.toArray( new GUIProvider[0] ));
    }

      /**
       * A supported-laser count of zero gives an empty array, and both loops are skipped.
       */
      private void discoverLasers() throws IOException {
        Laser[] lasers = new Laser[getNumberOfSupportedLasers()];
        for( int i = 0; i < lasers.length; i++ ) {
          lasers[i] = new Laser(this, i);
        }
        // The Laser objects are handed to the provider before any per-laser info is requested.
        setLasers(lasers);
        for( int i = 0; i < lasers.length; i++) {
          getLaserInfo(i);
        }
      }

    /**
    //Get the SerialNumber
    //
    */
    public String getSerialNumber( ) throws IOException {
        // Locks are always taken in the order in, then out, in every method here. A method that
        // locked them the other way could deadlock against these.
        synchronized( in ) {
        synchronized( out ) {
            process( ( byte ) (0x14) );  //Get Serial Number
            // Length word, little-endian, at reply bytes 7-8. The characters follow from byte 9,
            // so a length of 6 reads in[9] through in[14].
            int snSize = ByteRoutines.makeWordLE( in[7], in[8] );
            int position = 9;
            String sn = "";
            for ( int i = 0; i < snSize; i++ )
                sn += ( char ) in[position++];
            sn = trimTrailingNulls( sn );  //Strip trailing nulls from the string
            logger.finer( "Serial number: " + sn );
            return sn;
        }}
    }

    /**
    //Get the ModelNumber
    //
    */
    public String getModelNumber( ) throws IOException {
        synchronized( in ) {
        synchronized( out ) {
            // Uses the same reply layout as the serial number: length at in[7..8], text from
            // in[9].
            process( ( byte ) (0x12) );  //Get Model Number
            int mnSize = ByteRoutines.makeWordLE( in[7], in[8] );
            int position = 9;
            String mn = "";
            for ( int i = 0; i < mnSize; i++ )
                mn += ( char ) in[position++];
            mn = trimTrailingNulls( mn );  //Strip trailing nulls from the string
            logger.finer( "Serial number: " + mn );
            return mn;
        }}
    }

    /**
    //Send a command to get spectrometer info
    //
    */
    public void getSpectrometerInfo( ) throws IOException {
        synchronized( in ) {
        synchronized( out ) {
            // The capability reply has fixed offsets from byte 7 to byte 57. Each field is read at
            // its absolute position, so the position assignments mark the layout and do not depend
            // on earlier reads.
            process( ( byte ) (0x16) );  //Get Spectrometer Info
            logger.fine( "\nSuccess reading in Spectrometer Info." );
            int position = 7;
            ccdWidth = ByteRoutines.makeWordLE( in[position], in[position+1] );
            position = 9;
            ccdHeight = ByteRoutines.makeWordLE( in[position], in[position+1] );
            position = 11;
            ccdBitsPerPixel = ByteRoutines.byteToShort( in[position] );
            position = 12;
            ccdType = ByteRoutines.byteToShort( in[position] );
            position = 13;
            shutterSupport = (in[position] == 1);
            position = 14;
            // The device reports the minimum and maximum integration times in units a thousand
            // times larger than the microseconds stored here; a raw value of 5 becomes 5000.
            integrationTimeMinimum = 1000 * ByteRoutines.makeDWordLE( in[position], in[position+1], in[position+2], in[position+3] );
            position = 18;
            integrationTimeMaximum = 1000 * ByteRoutines.makeDWordLE( in[position], in[position+1], in[position+2], in[position+3] );
            position = 22;
            calibrationSupport = (in[position] == 1);
            position = 23;
            spectraReconstruction = (in[position] == 1);
            position = 24;
            temperatureRegulation = (in[position] == 1);
            position = 25;
            // These setters store into the CCD temperature provider, which is why initFeatures()
            // must have run first.
            setMinimumCCDSetpoint(ByteRoutines.makeWordLE(in[position], in[position+1]));
            position = 27;
            setMaximumCCDSetpoint(ByteRoutines.makeWordLE(in[position], in[position+1]));
            position = 29;
            // Byte 29 is passed through byteToShort before it is stored as the number of lasers
            // that discoverLasers() will create.
            setNumberOfSupportedLasers( ByteRoutines.byteToShort( in[position] ) );
            position = 30;
            setLaserTemperatureRegulation(in[position] == 1);
            // The setpoint words at 31-34 are read only when byte 30 is 1. Otherwise the provider
            // keeps whatever values it held before.
            if(isLaserTemperatureRegulation()) {
        position = 31;
        setMinimumLaserSetpoint(ByteRoutines.makeWordLE(in[position], in[position + 1]));
        position = 33;
        setMaximumLaserSetpoint(ByteRoutines.makeWordLE(in[position], in[position + 1]));
                }
            position = 35;
            setLaserPowerRegulation(in[position] == 1);
            // Same rule for power: the words at 36-39 are read only when byte 35 is 1.
            if(isLaserPowerRegulation()) {
                    position = 36;
                    setMinimumLaserPowerSetpoint(ByteRoutines.makeWordLE(in[position], in[position + 1]));
                    position = 38;
                    setMaximumLaserPowerSetpoint(ByteRoutines.makeWordLE(in[position], in[position + 1]));
            }
            // grab firmware version using the byte array
            position = 40;
            setDSPFirmwareVersion(new StringBuffer().append(in[position+3]).append(".").append(in[position+2]).append(".").append(in[position+1]).append(".").append(in[position]).toString());
            // The same four bytes joined with no separator, 0,3,0,3 giving "3030", so that
            // parseInt can produce a comparable number.
            String temp = new StringBuffer().append(in[position+3]).append("").append(in[position+2]).append("").append(in[position+1]).append("").append(in[position]).toString();

            // parseInt throws NumberFormatException on any string that is not a plain integer, so
            // a version byte above 127, which appends with a minus sign, aborts the rest of this
            // parse.
            firmwareVersionNumber = Integer.parseInt(temp);

            position = 44;
            setFPGAFirmwareVersion(new StringBuffer().append(in[position+3]).append(".").append(in[position+2]).append(".").append(in[position+1]).append(".").append(in[position]).toString());
            position = 48;
            setUSBFirmwareVersion(new StringBuffer().append(in[position+3]).append(".").append(in[position+2]).append(".").append(in[position+1]).append(".").append(in[position]).toString());

            position = 52;
            numberGeneralIOLines = in[position];
            position = 53;
            numberAccessoryIOLines = in[position];
            position = 54;
            // A short word taken from bytes 54-55; values above 32767 come out negative.
            adClockFrequency = ByteRoutines.makeWordLE(in[position], in[position+1]);
            position = 56;
            pixelBinningMode = ByteRoutines.makeWordLE(in[position], in[position+1]);

            // Codes 1 to 3 have names; 0 and any unknown code show as "N/A".
            switch(pixelBinningMode) {
                case 0:
                    strPixelBinningMode = "N/A";
                    break;
                case 1:
                    strPixelBinningMode = "Full Well";
                    break;
                case 2:
                    strPixelBinningMode = "Dark Current";
                    break;
                case 3:
                    strPixelBinningMode = "Line Binning";
                    break;
                default:
                    strPixelBinningMode = "N/A";
                    break;
            }
        }}
    }

    /**
    //Get the integration time from the Spectrometer
    //
    */
    public float getIntegrationTime( ) throws IOException {
        // This value is returned only if process() throws before it is replaced, and then the
        // exception propagates anyway.
        float expsoureTime = Float.intBitsToFloat( integrationTime );
        synchronized( in ) {
        synchronized( out ) {
            process( ( byte ) (0x09) );  //Get Integration time
            int position = 7;
            // The four reply bytes are the IEEE-754 bits of a float, kept raw in the int field and
            // decoded on the next line.
            integrationTime = ByteRoutines.makeDWordLE( in[position], in[position+1], in[position+2], in[position+3] );
            expsoureTime = Float.intBitsToFloat( integrationTime );
            logger.finest( "\nIntegration time: " + expsoureTime );
        }}
        // The caller receives the float the device sent. getSpectrometerExposure() treats it as
        // seconds when it computes its sleep.
        return expsoureTime;
    }

    /**
    //Set the Spectrometer's integration time
    //
    */
    public void setIntegrationTime( int intTime ) throws IOException {
        synchronized( in ) {
        synchronized( out ) {
            //The integration Time is set in microseconds
            intTime = Math.min( intTime, getIntegrationTimeMaximum() );  //Set to maximum
            intTime = Math.max( intTime, getIntegrationTimeMinimum() );  //Set to minimum

            // Compares against the field as it stands. After a successful set that is the
            // microsecond value stored below, so repeating the same request sends nothing.
            if ( integrationTime == intTime ) {
                //This keeps the USB from swamping on redundant calls
                logger.finest( "Desired integration time already set, not pushing to spectrometer" );
                return;
            }

            // The device takes seconds as a float; 100000 µs becomes 0.1f.
            float sec = ( ( float ) intTime ) / 1000000f;

            // The float's bits are written little-endian into out[6..9], which is why process() is
            // told to send 10 bytes.
            out[6] = ByteRoutines.getLowByte( ByteRoutines.getLowWord( Float.floatToIntBits( sec ) ) );
            out[7] = ByteRoutines.getHighByte( ByteRoutines.getLowWord( Float.floatToIntBits( sec ) ) );
            out[8] = ByteRoutines.getLowByte( ByteRoutines.getHighWord( Float.floatToIntBits( sec ) ) );
            out[9] = ByteRoutines.getHighByte( ByteRoutines.getHighWord( Float.floatToIntBits( sec ) ) );

            process( ( byte ) 0x0A, 10 );  //Set Integration time

            // The clamped microsecond value is stored only after process() returns, so a failed
            // send leaves the old value in place.
            integrationTime = intTime;  //Reflect the change locally
        }}
    }

    public SpectrometerExposure getSpectrometerExposure( byte shutterState, byte exposureType ) throws IOException {
        // The integration time is read once, before the exposure starts, and reused for the wait.
        float iTime = getIntegrationTime( );
        //Start the exposure
        logger.finer( "Starting exposure." );
        startExposure( shutterState, exposureType );
        try {
            // Waits for the exposure time, taking the float as seconds, so 0.25 sleeps 250 ms. An
            // interrupt only shortens the wait.
            Thread.sleep( ( long )( iTime * 1000 ));
        }
        catch( Exception e ) {
            //Keep going
        }
        //Query the exposure, retrying a limited number of times
        logger.finer( "Querying exposure." );
        // Polls up to 10 more times, 50 ms apart, about half a second in all. getExposure() below
        // runs whether or not the device ever reported completion.
        for( int tries = 0; !queryExposure( ) && tries < 10; tries++ ) {
            try {
                Thread.sleep( 50 );
            }
            catch( Exception e ) {
                //Keep going
            }
        }

        //Get the exposure
        getExposure( );
        //Endexposure
        endExposure( ( byte ) 0 );

        // End Exposure is always sent with shutter state 0, and the exposure just read is
        // returned.
        return lastExposure;
    }

    /**
    //Start an exposure on the spectrometer.  The exposure is ended
    //with the endExposure() method.
    */
    public void startExposure( byte shutterStateRequest, byte exposureType ) throws IOException {
    // A new exposure object is created for every exposure.
    lastExposure = new SpectrometerExposure( this );
        synchronized( in ) {
        synchronized( out ) {
            // The request carries the shutter state at out[6] and the type at out[7], so process()
            // sends 8 bytes.
            out[6] = shutterStateRequest;
            out[7] = exposureType;
            process( ( byte ) (0x0B), 8 );  //Start Exposure
            lastExposure.setExposureType( exposureType );
            lastExposure.setShutterState( shutterStateRequest );
            // The flag is set only after the send succeeds. getExposure() requires it, and
            // getReconstruction() refuses to run while it is set.
            exposureInProgress = true;
        }}
    }

    /**
    //Query an exposure on the spectrometer.  The return of the method
    //indicates whether the exposure is complete.
    */
    public boolean queryExposure( ) throws IOException {
        // Assigned but never read in this method.
        int responseSize;
        responseSize=64;
        synchronized( in ) {
        synchronized( out ) {
            process( (byte) (0x0C) );  //Query Exposure method.
            // Any reply byte other than 1, including unexpected values, counts as not finished.
            return (in[7]==1);  //Cover case in which it sends back something other than a 1 or 0.
        }}
    }

    /**
    //Get an exposure from the spectrometer.
    */
    public SpectrometerExposure getExposure( ) throws IOException {
        //Ensure that an exposure has been started.
        if( !exposureInProgress ) {
            // getExposure() needs the lastExposure object built by startExposure(), so this check
            // keeps the method from reading a reply with nothing to put it in.
            throw( new IllegalStateException( "No exposure in progress." ));
        }
        synchronized( in ) {
        synchronized( out ) {
            //Request the exposure from the spectrometer.  The size of the
            //returned exposure depends on the number of pixels.
            process( (byte) (0x0E),  //Get Exposure method constant
                6,
                (byte) 1,
                (byte) 1,
                highSpeedInEndPoint,
                dataOutEndPoint
            );

        // The type echoed at in[7] must match the type requested in startExposure(); otherwise the
        // image is rejected before any pixels are read.
        byte type = in[7];
        if( lastExposure.getExposureType( ) != type ) {
                throw( new IOException( "Mismatch between type of exposure requested and returned\n  Requested: " + lastExposure.getExposureType( ) + ", returned: " + type ) );
        }

        // The byte count at in[8..11] divided by bytes per pixel must equal the frame size. For a
        // 1024 x 256 frame at 16 bits, 524288 / 2 = 262144 pixels. Depths below 8 bits make the
        // divisor zero and throw ArithmeticException.
        if( ( ByteRoutines.makeDWordLE( in[8], in[9], in[10], in[11] ) / ( ccdBitsPerPixel >> 3 ) ) != (ccdHeight * ccdWidth) ) {
            //Check the amount of data against the known frame size.
            throw (new IOException("Exposure image size returned from spectrometer did not match that from Get Spectrometer Info."));
        }

            // Pixel data starts after a 64-byte header and fills the image row by row, each row
            // ccdWidth pixels wide.
            int position = 64;  //Start of the data spectra

            int[][] imageData = new int[ccdHeight][ccdWidth];
        lastExposure.setBitsPerPixel( ccdBitsPerPixel );
        switch( ccdBitsPerPixel ) {
            case 8:
                for ( int i = 0; i < ccdHeight; i++ ) {
                    for ( int j = 0; j < ccdWidth; j++ ) {
                        imageData[ i ][ j ] = in[ position++ ] & 0xff;
                    }
                }
                break;
            case 16:
                for ( int i = 0; i < ccdHeight; i++ ) {
                    for ( int j = 0; j < ccdWidth; j++ ) {
                        // Java evaluates arguments left to right, so the two post-increments take
                        // consecutive bytes, low byte first.
                        imageData[ i ][ j ] = ByteRoutines.makeWordLE( in[ position++ ], in[ position++ ] );
                    }
                }
                break;
            case 24:
                for ( int i = 0; i < ccdHeight; i++ ) {
                    for ( int j = 0; j < ccdWidth; j++ ) {
                            // Same left-to-right rule: the three pixel bytes go into the first
                            // three arguments, in the order they arrive.
                            imageData[i][j] = ByteRoutines.makeDWordLE( in[position++], in[position++], in[position++], (byte)0 );
                    }
                }
                break;
            case 32:
                for ( int i = 0; i < ccdHeight; i++ ) {
                    for ( int j = 0; j < ccdWidth; j++ ) {
                        imageData[ i ][ j ] =
                            ByteRoutines.makeDWordLE(
                                in[position++],
                                in[position++],
                                in[position++],
                                in[position++]
                            );
                    }
                }
                break;
            default:
                //Other pixel depths are not implemented.
                    throw (new UnsupportedOperationException("Not implemented for " + ccdBitsPerPixel +" bits per pixel."));
        }

        lastExposure.setImageData( imageData );
        // The stored exposure time is the integration float truncated to an int;
        // getLightExposure() compares against the same truncation.
        lastExposure.setExposureTime( (int) getIntegrationTime() );

            //Fire Event indicating a new SpectrometerExposure has occured
            fireExposureListenerNewSpectrometerExposure( lastExposure );
        }}

        //Keep the most recent exposure of each type.
	switch( lastExposure.getExposureType( ) ) {
		// Type 0 is kept only as lastExposure. An unknown type throws here, after listeners have
		// already been told about the exposure.
		case 0:  //No exposure
			break;
		case 1:  //Light
			lightExposure = lastExposure;
			logger.fine( "Light exposure taken." );
			break;
		case 2:  //Dark
			darkExposure = lastExposure;
			logger.fine( "Dark exposure taken." );
			break;
		case 3:  //Reference
			referenceExposure = lastExposure;
			logger.fine( "Reference exposure taken." );
			break;
		default:
			throw( new IOException( "Spectrometer returned unknown exposure type: " + lastExposure.getExposureType( ) ) );
	}

        return lastExposure;
    }

    /**
    //Endexposure
    */
    public void endExposure( ) throws IOException {
        synchronized( in ) {
        synchronized( out ) {
            // The no-argument form always ends with shutter state 0 at out[6], sending 7 bytes.
            out[6] = 0;
            process( (byte) (0x0D), 7 );  //End Exposure
        }}
        // The flag is cleared only if process() returned normally; after a failure, the exposure
        // still counts as in progress.
        exposureInProgress = false;
    }

    /**
    //Endexposure
    */
    public void endExposure( byte shutterState ) throws IOException {
        synchronized( in ) {
        synchronized( out ) {
            // Same End Exposure command, with the caller's shutter state at out[6].
            out[6] = shutterState;
            process( (byte) (0x0D), 7 );  //End Exposure
        }}
        exposureInProgress = false;
    }

    /**
    ////Code to handle reconstruction
    ////
    */
    public SpectrometerReconstruction getReconstruction(byte reconstructionType) throws IOException {
        // All checks run before any command is sent. A type other than 1 or 2 throws
        // IllegalArgumentException, and a missing exposure throws IllegalStateException.
        if(exposureInProgress) {
            throw(new IllegalStateException("Cannot reconstruct while exposure in progress."));
        }
        switch(reconstructionType) {
            case 1:  //Light and dark
                if (lightExposure == null || darkExposure == null) {
                    throw(new IllegalStateException("Reconstruction requires light and dark exposures."));
                }
                break;
            case 2:  //Dark
                if (darkExposure == null) {
                    throw(new IllegalStateException("Reconstruction requires dark exposure."));
                }
                break;
            default:
                throw(new IllegalArgumentException("type " + reconstructionType + " not recognized."));
        }
        synchronized(in) {
        synchronized(out) {
            // First send command
            out[6] = reconstructionType;
            // The reply carries the algorithm at in[7], the response type at in[8], a saturation
            // flag at in[9] and a little-endian value count at in[10..11].
            process((byte)(0x0F), 7);

            reconstruction.setAlgorithm(in[7]);

            byte responseType = in[8];
            // The type stored is the one requested, not the one read from in[8].
            reconstruction.setReconstructionType(reconstructionType);
            if (reconstruction.getReconstructionType() != reconstructionType) {
                throw(new IOException("Mismatch between type of reconstruction requested and returned."));
            }

            reconstruction.setSaturated(in[9] == 1);

            // The float values start at byte 64 and take four bytes each, so a count of 3 reads
            // bytes 64 through 75.
            int dataCount = ByteRoutines.makeWordLE(in[10], in[11]);
            float[] intensities = new float[dataCount];

            int position = 64;
            for(int i = 0; i < dataCount; i++) {
                intensities[i] = Float.intBitsToFloat(ByteRoutines.makeDWordLE(
                    in[position],
                    in[position + 1],
                    in[position + 2],
                    in[position + 3]
                ));
                position += 4;
            }
            reconstruction.setIntensities(intensities);
        }}
        // The same reconstruction object is refilled on every call, so a reference kept by a
        // caller changes on the next call.
        return reconstruction;
    }

    public void reset() throws IOException {
        synchronized(in) {
        synchronized(out) {
            // The one-second sleep happens with both buffer locks held, so any other command waits
            // until the pause is over.
            System.out.println("Resetting. Please wait...");
            logger.severe("Resetting. Please wait...");
            process((byte)(0x1F));
            try {
                Thread.sleep(1000);
            }
            catch(InterruptedException interruptedException) {}
        }
        }
    }

    public byte getReconstructionType() {
        return reconstructionType;
    }

    public void setReconstructionType(byte reconstructionType) {
        this.reconstructionType = reconstructionType;
    }

    public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
        timeoutOccurredFlag = false;
        try {
            // Type 2 takes only a dark exposure. Type 1 takes a light exposure, and
            // getLightExposure() may take a dark one first.
            if(reconstructionType == 2) {
                getDarkExposure();
            }
            else if (reconstructionType == 1) {
                getLightExposure();
            }
            else {
                throw(new IllegalArgumentException("Currently can only support a light and dark reconstruction."));
            }
            getReconstruction(reconstructionType);

            float[] intensities = reconstruction.getIntensities();
            // A null spectrum, or one whose array length differs from the reconstruction count,
            // gets a new array; otherwise the caller's array is overwritten in place.
            if (spectrum == null) {
                spectrum = new Spectrum(new double[intensities.length], null);
            }
            else if (spectrum.getSpectrum().length != intensities.length) {
                spectrum.setSpectrum(new double[intensities.length]);
            }
            double[] pixels = spectrum.getSpectrum();
            for (int i = 0; i < intensities.length; i++) {
                pixels[i] = intensities[i];
            }
            return spectrum;
        }
        catch (java.io.IOException exception) {
            // The flag is recomputed from the exception before it is rethrown, so callers can
            // check it after catching the IOException.
            timeoutOccurredFlag = determineWhetherTimeoutOccurred(exception);
            throw exception;
        }
    }

    public void getDarkExposure() throws IOException {
        // Shutter state 0 and exposure type 2.
        getSpectrometerExposure( (byte)0, (byte)2 );
    }

    public void getLightExposure() throws IOException {
        // Take a new dark exposure unless one exists with the same
        // integration time as the requested light exposure.
        if(
            darkExposure == null
            ||
            darkExposure.getExposureTime() != (int) getIntegrationTime()
        ) {
            getDarkExposure();
        }
        // Shutter state 1 and exposure type 1.
        getSpectrometerExposure( (byte)1, (byte)1 );
    }

    public int getCcdWidth( ) {
        return ccdWidth;
    }

    public int getCcdHeight( ) {
        return ccdHeight;
    }

    public boolean isExposureInProgress( ) {
        return exposureInProgress;
    }

    /**
     * Has an empty body, so the argument is ignored.
     */
    public void setStrobeEnable(boolean laserOn) throws IOException {
    }

    public void readCalibrationFromSpectrometer( ) throws IOException {
        calibration.readCalibrationFromSpectrometer( );
    }

    /**
     * The parameter shadows the field, so this.calibration is needed to reach the provider.
     */
    public void writeCalibrationToSpectrometer( MMSRamanCalibration calibration ) throws IOException {
        this.calibration.writeCalibrationToSpectrometer( calibration );
    }

    public MMSRamanCalibration getCalibration( ) {
        // Returns the calibration object held by the provider; openSpectrometer() reads its
        // dead-column counts.
        return calibration.getCalibration( );
    }

    public Laser getLaser( int index ) {
        return laserProvider.getLaser( index );
    }

    public Laser[] getLasers( ) {
        return laserProvider.getLasers( );
    }

    public void setLasers( Laser[] lasers ) {
        laserProvider.setLasers( lasers );
    }

    public int getNumberOfEnabledLasers( ) {
        return laserProvider.getNumberOfEnabledLasers( );
    }

    public void setLaserInfo( int laserIndex ) throws IOException {
        laserProvider.setLaserInfo( laserIndex );
    }

    public void getLaserInfo( int laserIndex ) throws IOException {
        laserProvider.getLaserInfo( laserIndex );
    }

    public int getNumberOfSupportedLasers( ) {
        return laserProvider.getNumberOfSupportedLasers( );
    }

    public void setNumberOfSupportedLasers( int numberOfSupportedLasers ) {
        // getSpectrometerInfo() sets this from byte 29 before discoverLasers() sizes its array
        // from it.
        laserProvider.setNumberOfSupportedLasers( numberOfSupportedLasers );
    }

    public void setDefaultLaser( int laserIndex ) {
        laserProvider.setDefaultLaser( laserIndex );
    }

    public int getDefaultLaser( ) {
        return laserProvider.getDefaultLaser( );
    }

    public boolean isLaserTemperatureRegulation( ) {
        return laserProvider.isLaserTemperatureRegulation( );
    }

    public void setLaserTemperatureRegulation( boolean laserTemperatureRegulation ) {
        laserProvider.setLaserTemperatureRegulation( laserTemperatureRegulation );
    }

    public void getLaserTemperatureInfo( ) {
        laserProvider.getLaserTemperatureInfo( );
    }

    public void setLaserTemperatureInfo( ) {
        laserProvider.setLaserTemperatureInfo( );
    }

    public int getMinimumLaserSetpoint( ) {
        return laserProvider.getMinimumLaserSetpoint( );
    }

    public void setMinimumLaserSetpoint( int minimumLaserSetpoint ) {
        laserProvider.setMinimumLaserSetpoint( minimumLaserSetpoint );
    }

    public int getMaximumLaserSetpoint( ) {
        return laserProvider.getMaximumLaserSetpoint( );
    }

    public void setMaximumLaserSetpoint( int maximumLaserSetpoint ) {
        laserProvider.setMaximumLaserSetpoint( maximumLaserSetpoint );
    }

    public void setLaserPowerInfo( int power ) {
        laserProvider.setLaserPowerInfo( power );
    }

    public int getLaserPowerInfo( ) {
        return laserProvider.getLaserPowerInfo( );
    }

    public boolean isLaserPowerRegulation( ) {
        return laserProvider.isLaserPowerRegulation( );
    }

    public void setLaserPowerRegulation( boolean laserPowerRegulation ) {
        laserProvider.setLaserPowerRegulation( laserPowerRegulation );
    }

    public int getMinimumLaserPowerSetpoint( ) {
        return laserProvider.getMinimumLaserPowerSetpoint( );
    }

    public void setMinimumLaserPowerSetpoint( int minimumLaserPowerSetpoint ) {
        laserProvider.setMinimumLaserPowerSetpoint( minimumLaserPowerSetpoint );
    }

    public int getMaximumLaserPowerSetpoint( ) {
        return laserProvider.getMaximumLaserPowerSetpoint( );
    }

    public void setMaximumLaserPowerSetpoint( int maximumLaserPowerSetpoint ) {
        laserProvider.setMaximumLaserPowerSetpoint( maximumLaserPowerSetpoint );
    }

    public void getCCDTemperatureInfo( ) throws IOException {
        ccdTemperature.getCCDTemperatureInfo( );
    }

    public void setCCDTemperatureInfo( boolean regulation, float setpoint ) throws IOException {
        ccdTemperature.setCCDTemperatureInfo( regulation, setpoint );
    }

    public boolean isTemperatureRegulation( ) {
        return ccdTemperature.isTemperatureRegulation( );
    }

    public void setTemperatureRegulation( boolean temperatureRegulation ) {
        ccdTemperature.setTemperatureRegulation( temperatureRegulation );
    }

    public float getCCDSetpoint( ) {
        return ccdTemperature.getCCDSetpoint( );
    }

    public void setCCDSetpoint( float setpoint ) {
        ccdTemperature.setCCDSetpoint( setpoint );
    }

    public int getMinimumCCDSetpoint( ) {
        return ccdTemperature.getMinimumCCDSetpoint( );
    }

    public void setMinimumCCDSetpoint( int min ) {
        ccdTemperature.setMinimumCCDSetpoint( min );
    }

    public int getMaximumCCDSetpoint( ) {
        return ccdTemperature.getMaximumCCDSetpoint( );
    }

    public void setMaximumCCDSetpoint( int max ) {
        ccdTemperature.setMaximumCCDSetpoint( max );
    }

    public float getThermistor( ) {
        return ccdTemperature.getThermistor( );
    }

    public boolean isThermFault( ) {
        return ccdTemperature.isThermFault( );
    }

    public boolean isTempLock( ) {
        return ccdTemperature.isTempLock( );
    }

    public byte getShutterState( ) {
        return ccdShutter.getShutterState( );
    }

    public boolean isShutterOpen( ) {
        return ccdShutter.isShutterOpen( );
    }

    public void openShutter( ) throws IOException {
        ccdShutter.openShutter( );
    }

    public void closeShutter( ) throws IOException {
        ccdShutter.closeShutter( );
    }

    public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer( ) {
        return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer( );
    }

    public void writeWavelengthCoefficientsToSpectrometer( Coefficients[] coeffs ) throws IOException {
        wavelength.writeWavelengthCoefficientsToSpectrometer( coeffs );
    }

    public Coefficients[] getWavelengthCalibrationCoefficients( ) {
        return wavelength.getWavelengthCalibrationCoefficients( );
    }

    public void setWavelengthCalibrationCoefficients( Coefficients[] cf ) {
        wavelength.setWavelengthCalibrationCoefficients( cf );
    }

    public double[] getWavelengths( int channelIdx ) {
        return wavelength.getWavelengths( channelIdx );
    }

    public void setWavelengths( double[] wl, int channelIdx ) {
        wavelength.setWavelengths( wl, channelIdx );
    }

    public void updateFX2( File file, long fileSize ) throws IOException {
        firmware.updateFX2( file, fileSize );
    }

    public void updateDSP( File file, long fileSize ) throws IOException {
        firmware.updateDSP( file, fileSize );
    }

    public void updateFPGA( File file, long fileSize ) throws IOException {
        firmware.updateFPGA( file, fileSize );
    }

    public String getFirmwareVersion( ) throws IOException {
        return firmware.getFirmwareVersion( );
    }

    public void setDSPFirmwareVersion( String dsp ) {
        firmware.setDSPFirmwareVersion( dsp );
    }

    public String getDSPFirmwareVersion( ) {
        return firmware.getDSPFirmwareVersion( );
    }

    public void setFPGAFirmwareVersion( String fpga ) {
        firmware.setFPGAFirmwareVersion( fpga );
    }

    public String getFPGAFirmwareVersion( ) {
        return firmware.getFPGAFirmwareVersion( );
    }

    public void setUSBFirmwareVersion( String usb ) {
        firmware.setUSBFirmwareVersion( usb );
    }

    public String getUSBFirmwareVersion( ) {
        return firmware.getUSBFirmwareVersion( );
    }

    public MMSRaman getSpectrometer( ) {
        return this;
    }

    public void setMasterClock( int rate ) throws IOException {
        masterClockRate.setMasterClock( rate );
    }

    public String[] getLEDFlashCodes( ) {
        return status.getLEDFlashCodes( );
    }

    public String toString() {
        // Most values come from the last getSpectrometerInfo() call. The setpoint and laser lines
        // go through the providers, so toString() before openSpectrometer() throws
        // NullPointerException.
        return
        "\nSpectrometer Information" +
        "\n\tCCD Pixel Width: " + ccdWidth +
        "\n\tCCD Pixel Height: " + ccdHeight +
        "\n\tCCD Bits per Pixel: " + ccdBitsPerPixel +
        "\n\tCCD Type: " + ccdType +
        "\n\tShutter support: " + shutterSupport +
        "\n\tMinimum exposure time: " + integrationTimeMinimum +
        "\n\tMaximum exposure time: " + integrationTimeMaximum +
        "\n\tCalibration support: " + calibrationSupport +
        "\n\tSpectra Reconstruction support: " + spectraReconstruction +
        "\n\tCCD Temperature Regulation: " + temperatureRegulation +
        "\n\tMinimum CCD Setpoint: " + getMinimumCCDSetpoint() +
        "\n\tMaximum CCD Setpoint: " + getMaximumCCDSetpoint() +
        "\n\tNumber of supported lasers: " + getNumberOfSupportedLasers() +
        "\n\tLaser Temperature Regulation supported: " + isLaserTemperatureRegulation() +
        "\n\tMinimum Laser Setpoint: " + getMinimumLaserSetpoint() +
        "\n\tMaximum Laser Setpoint: " + getMaximumLaserSetpoint() +
        "\n\tLaser Power Regulation supported: " + isLaserPowerRegulation() +
        "\n\tMinimum Laser Power Setpoint: " + getMinimumLaserPowerSetpoint() +
        "\n\tMaximum Laser Power Setpoint: " + getMaximumLaserPowerSetpoint() +
        "\n\tDSP Firmware: " + firmware.getDSPFirmwareVersion() +
        "\n\tFPGA Firmware: " + firmware.getFPGAFirmwareVersion() +
        "\n\tUSB Firmware: " + firmware.getUSBFirmwareVersion() +
        "\n\tNumber of General I/O Lines: " + numberGeneralIOLines +
        "\n\tNumber of Accessory I/O Lines: " + numberAccessoryIOLines +
        "\n\tA/D Clock Frequency: " + adClockFrequency +
        "\n\tPixel Binning Mode: " + pixelBinningMode +
        ": " + strPixelBinningMode;
    }

    public Configuration getConfiguration( ) throws IOException {
        // A new Configuration is built on every call.
        return new Configuration( this );
    }

  /**
   * Synchronized on this, the same monitor the fire method uses when it copies the list.
   */
  public synchronized void addExposureListener( ExposureListener exposureListener ) {
    if( exposureListenerList == null ) {
    exposureListenerList = new ArrayList( );
    }
    exposureListenerList.add( exposureListener );
  }

  public synchronized void removeExposureListener( ExposureListener exposureListener ) {
    // Removing before any listener was added does nothing.
    if( exposureListenerList != null ) {
          exposureListenerList.remove( exposureListener );
      }
  }

  private void fireExposureListenerNewSpectrometerExposure( SpectrometerExposure event ) {
        ArrayList list;
        synchronized(this){
        if( exposureListenerList == null ) {
          return;
        }
          // A copy is taken under the lock and called outside it, so a listener can add or remove
          // listeners during dispatch without upsetting the loop.
          list = (ArrayList) exposureListenerList.clone( );
      }
        for( int i=0; i<list.size( ); i++ ) {
            (( ExposureListener )list.get( i )).newSpectrometerExposure( event );
        }
  }

  public SpectrometerExposure getLastExposure( ) {
    return lastExposure;
  }

    public boolean has1DMode() {
        // The device is treated as 2D only: the mode setters do nothing and the queries report
        // fixed values.
        return false;
    }

    public void set2DMode( int channelIndex ) {
    }

    public void set1DMode( int channelIndex ) {
    }

    public boolean is2DMode( ) {
        return true;
    }

    public boolean is1DMode() {
        return false;
    }

    public int get2DintegrationTime( ) {
        // Returns the raw integrationTime field, which holds whatever getIntegrationTime() or
        // setIntegrationTime() last stored there.
        return integrationTime;
    }

    public void addIntegrationTimeChangeListener( IntegrationTimeChangeListener listener ){
        integrationTimeChangeListeners.add( listener );
    }

    public void removeIntegrationTimeChangeListener( IntegrationTimeChangeListener listener ){
        integrationTimeChangeListeners.remove( listener );
    }

    public void fireIntegrationTimeChanged( int newTimeInUs ){
        // A snapshot array is taken first, so listeners added or removed during the loop do not
        // affect this dispatch.
        IntegrationTimeChangeListener[] l = ( IntegrationTimeChangeListener[] ) integrationTimeChangeListeners.toArray( new IntegrationTimeChangeListener[integrationTimeChangeListeners.size( )] );
        for( int i=0; i<l.length; i++ ){
            l[i].integrationTimeChanged( newTimeInUs );
        }
    }

}
