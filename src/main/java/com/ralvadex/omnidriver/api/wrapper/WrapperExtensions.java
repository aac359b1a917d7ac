package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.features.autonull.AutoNull;
import com.ralvadex.omnidriver.features.autonull.AutoNullImpl;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl;
import com.ralvadex.omnidriver.features.dac.AnalogDac;
import com.ralvadex.omnidriver.features.dac.AnalogDacImpl;
import com.ralvadex.omnidriver.features.deviceinformation.DeviceInformation;
import com.ralvadex.omnidriver.features.deviceinformation.DeviceInformationImpl;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.networksource.MulticastRemoteDevice;
import com.ralvadex.omnidriver.features.networksource.MulticastScan;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPI;
import com.ralvadex.omnidriver.features.oceanspi.OceanSPIImpl;
import com.ralvadex.omnidriver.features.pluginprovider.PlugInProviderImpl;
import com.ralvadex.omnidriver.features.throughput.Throughput;
import com.ralvadex.omnidriver.features.throughput.ThroughputImpl;
import com.ralvadex.omnidriver.features.visnirlightsource.VIS_NIR_LightSource;
import com.ralvadex.omnidriver.plugin.SpectrometerPlugIn;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerAssembly;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeNetwork;
import com.ralvadex.omnidriver.spectrometer.flamex.OceanFxNetwork;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

/**
 * Exposes extra spectrometer operations that keep all their state in the parent Wrapper.
 * setWrapper must be called before any other method, or every call fails on the null _wrapper.
 */
public class WrapperExtensions
{
  /* Section to extend the list of methods that 
   * java can call.  The __extern__ table must be last
   * among the functions that are to be added and a
   * newline must be at the end of __extern__.
   */
  private Wrapper _wrapper = null;

  //--------------------------------------------------------------------

  void setWrapper( Wrapper parentWrapper) {
    _wrapper = parentWrapper;
  }

  /***
   * Returns data as raw binary from an i2c bus.
   *
   * @param i2cbus
   * @param address the I2C address of the device
   * @param numBytes the number of bytes to read
   * @return an array of bytes that was read from the device, or a single
   *   byte of 0xFF if an error occurs.
   */
  public byte[] getI2CBytes( I2CBus i2cbus, byte address, byte numBytes ) {
    // Cleared first so an error left by an earlier call is not reported for this one.
    _wrapper.lastException = null;

    try {
      return i2cbus.getI2CBytes( address, numBytes );
    } catch ( Exception exception ) {
      _wrapper.lastException = exception;
      // A one-byte 0xFF result is also what a successful one-byte read of 0xFF returns, so callers
      // must check lastException to tell them apart.
      byte[] errorResult = new byte[1];
      errorResult[0] = (byte)0xFF;
      return errorResult;
    }
  }

  /***
   * Writes data to the device at the address specified by address
   * on the i2c bus.
   *
   * @param i2cbus
   * @param address the I2C address of the device
   * @param numBytes the number of bytes to write
   * @param i2cBytes the array of bytes that will be sent to the device
   * @return 0 if an error occurs, 1 if the data is written successfully
   */
  public int setI2CBytes( I2CBus i2cbus, byte address, byte numBytes, byte[] i2cBytes ) {
    _wrapper.lastException = null;

    try {
      i2cbus.setI2CBytes( address, numBytes, i2cBytes );
      return 1;
    } catch ( Exception exception ) {
      _wrapper.lastException = exception;
      return 0;
    }
  }

  /***
   * Tests whether the last spectrum read from the spectrometer was valid or
   * an error occurred.
   *
   * @param spectrometerIndex
   * @return true, if spectrum is valid, false otherwise
   */
  public boolean isSpectrumValid( int spectrometerIndex ) {
    return isSpectrumValid( spectrometerIndex, 0 );
  }

  /***
   * Tests whether the last spectrum read from the spectrometer was valid or
   * an error occurred
   *
   * @param spectrometerIndex
   * @param channel Spectrometer channel to test
   * @return true if spectrum is valid, false otherwise
   */
  public boolean isSpectrumValid( int spectrometerIndex, int channel ) {
    // Any failure, including an out-of-range index, yields false, and lastException is left
    // untouched.
    try {
      return ((SpectrometerAssembly)
	      _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).isSpectrumValid(channel);
    } catch ( Exception ex ) {
      return false;
    }
  }

  /***
   * Return an array of bad pixels stored in the spectrometer.
   *
   * @param spectrometerIndex
   * @return An array of bad pixels that are stored in the spectrometer.
   */
  public short[] getBadPixels( int spectrometerIndex ) {
    BadPixelRemoval badPixelRemoval;
    short[] badPixelArray_short;

    _wrapper.lastException = null;

    // Bad pixels can only be read with the key inserted at privilege level 0.
    if( _wrapper.keyIsInserted == true &&
      _wrapper.privilegeLevel == 0 ) {

      // The index must refer to a USB spectrometer, or this cast throws. Neither that nor an
      // invalid index is caught here.
      USBSpectrometer usbSpectrometer = (USBSpectrometer)
        ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
      badPixelRemoval = (BadPixelRemoval) usbSpectrometer.getFeatureController(BadPixelRemovalImpl.class);

      if (badPixelRemoval == null) {
        _wrapper.lastException = new Exception("bad pixels not supported by this spectrometer");
        return new short[0];
      }

      try {
        int[] badPixelArray_int = badPixelRemoval.getBadPixelsFromSpectrometer();

        // A device with no stored bad pixels gives an empty array, with lastException still null.
        if (badPixelArray_int == null) {
          return new short[0];
        } else {
          badPixelArray_short = new short[badPixelArray_int.length];
          for( int i = 0; i < badPixelArray_short.length; ++i ) {
            // The cast narrows to 16 bits, so an index above 32767 wraps to a negative value; for
            // example, 40000 becomes -25536.
            badPixelArray_short[i] = (short) badPixelArray_int[i];
          }
        }

      } catch ( IOException ioException ) {
        _wrapper.lastException = ioException;
        return new short[0];
      }

      return badPixelArray_short;

    } else {
      _wrapper.lastException = new Exception("key not inserted");
      return new short[0];
    }
  }

  /***
   * Set an array of bad pixels that will be stored on the spectrometer.
   * Each element of the array contains a pixel index to be replaced.
   *
   * @param spectrometerIndex
   * @param badPixelArray_short The bad pixel array to write to the spectrometer.
   * @return true if the bad pixels were written, false otherwise
   */
  public boolean setBadPixels( int spectrometerIndex, short[] badPixelArray_short ) {

    BadPixelRemoval badPixelRemoval;

    _wrapper.lastException = null;
    // When the key check fails or the feature is missing, the result is false and lastException
    // stays null.
    if( _wrapper.keyIsInserted == true &&
      _wrapper.privilegeLevel == 0 ) {

      USBSpectrometer usbSpectrometer = (USBSpectrometer)
        ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
      badPixelRemoval = (BadPixelRemoval) usbSpectrometer.getFeatureController(BadPixelRemovalImpl.class);

      if (badPixelRemoval == null) {
        return false;
      } else {
	  try {
	      // Only IOException is caught below, so a null array throws to the caller.
	      int[] badPixelArray_int = new int[badPixelArray_short.length];
	      for( int i = 0; i < badPixelArray_short.length; ++i ) {
		  badPixelArray_int[i] = (int) badPixelArray_short[i];
	      }

	      // The array is handed to the controller first; the call after it is the one that writes
	      // to the spectrometer.
	      badPixelRemoval.setBadPixels(badPixelArray_int);
	      badPixelRemoval.setBadPixelsToSpectrometer();

	      return true;

	  } catch ( IOException ioException ) {
	      _wrapper.lastException = ioException;
	      return false;
	  }
      }
    } else {
      return false;
    }
  }

  /***
   * Return the number of spectrometer channels.  An exception is thrown for
   * an invalid index.
   *
   * @param spectrometerIndex
   * @return Number of channels supported by the spectrometer indexed
   */
  public int getNumberOfChannels(int spectrometerIndex) {
    return ((SpectrometerAssembly)
      _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getNumberOfChannels();
  }

  /***
   * Return the number of spectrometer channels that are enabled.
   * An exception is thrown for an invalid index.
   *
   * @param spectrometerIndex
   * @return Number of channels enabled
   */
  public int getNumberOfEnabledChannels( int spectrometerIndex) {
    return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get( spectrometerIndex)).getSpectrometer().getNumberOfEnabledChannels();
  }

  /***
   * Return whether a channel is enabled
   *
   * @param spectrometerIndex
   * @param channelIndex
   * @return true if channel enabled
   */
  public boolean isChannelEnabled(int spectrometerIndex, int channelIndex) {
    return ((SpectrometerAssembly)
      _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).isChannelEnabled(channelIndex);
  }

  /***
   * This routine switches the wrapper to raw spectrum mode.  This is only
   * available when the key is inserted with privilege level 0.
   */
  public boolean enableRawSpectrumMode() {
    // Raw mode needs both the key and privilege level 0; otherwise the mode stays as it was.
    if(_wrapper.keyIsInserted == false)
      return false;
    else if(_wrapper.privilegeLevel != 0)
      return false;
    else
      _wrapper.rawSpectrumMode = true;
    return true;
  }

  /***
   * This routine changes the mode of the wrapper back to normal.
   */
  public void disableRawSpectrumMode() {
    _wrapper.rawSpectrumMode = false;
  }

  /***
   * Gets the addresses of the available devices on a network
   * @return Text listing remote IP, port, serial number and local IP
   *   of each device found, one per line
   */
  public String getNetworkInterface()
    {
      // Both an empty scan and a scan failure return only this header line.
      StringBuilder sb = new StringBuilder("Networks found:\n");

      try {
        MulticastScan mcScan = new MulticastScan();
        List<MulticastRemoteDevice> remoteDevices = mcScan.doMulticastScan();
        for(MulticastRemoteDevice remoteDevice : remoteDevices)
          {
            sb.append(String.format("Remote IP: %s : %d  %s   Local IP: %s\n", remoteDevice.getIPAddress(), remoteDevice.getPortNum(), remoteDevice.getSerialNumber(), remoteDevice.getLocalIPAddress()));
          }
      } catch (IOException e) {
        // A scan failure is only printed and does not set lastException.
        System.out.println(String.format("IOException"));
      }
      return sb.toString();
    }


  

  /***
   * Opens a network spectrometer
   * @param deviceAddress IP address of the spectrometer
   * @param deviceType type of the spectrometer
   * @return index of the opened spectrometer, or -1 on failure
   */
  public int openRemoteSpectrometer(String deviceAddress, String deviceType)
  {
    NetworkSpectrometer networkSpectrometer;
    Socket socket;
    int DEFAULT_JAZ_PORT = 7654;
    int DEFAULT_BLAZE_PORT = 57357;


    _wrapper.lastException = null;

    // Types are compared ignoring case, and any other type returns -1 before any connection is
    // tried. A null deviceType throws here.
    if(deviceType.compareToIgnoreCase("Jaz-(Network)") != 0 && deviceType.compareToIgnoreCase("OceanHDX") != 0 && deviceType.compareToIgnoreCase("OceanFX") != 0)
	return -1;

    // First check to see if we have already opened this spectrometer
    for(int i=0;i < _wrapper.spectrometerAssemblyCollection.size(); ++i)
    {
      Spectrometer spectrometer = ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(i)).getSpectrometer();
      if(spectrometer instanceof NetworkSpectrometer)
      {
	  // The address is compared exactly and case-sensitively, so the same device reached by a
	  // differently written address is not matched here.
	  if(deviceAddress.compareTo(((NetworkSpectrometer)spectrometer).getAddress()) == 0)
	      return i;
      }
    }


    try {
      // OceanHDX and OceanFX share one port; every other accepted type uses the Jaz port.
      if(0 == deviceType.compareToIgnoreCase("OceanHDX") || 0 == deviceType.compareToIgnoreCase("OceanFX")) {
	  socket = new Socket(deviceAddress, DEFAULT_BLAZE_PORT);
      } else { 
	  socket = new Socket(deviceAddress, DEFAULT_JAZ_PORT);
      }
    } catch ( UnknownHostException uh ) {

      _wrapper.lastException = uh;
      return -1;

    } catch ( IOException ioException ) {
      _wrapper.lastException = ioException;
      return -1;
    }

    try {
      // A timeout of 0 means reads on this socket block with no time limit.
      socket.setSoTimeout(0);
      // With linger turned off, the value 1 is ignored and close returns immediately.
      socket.setSoLinger(false, 1);

      if(0 == deviceType.compareToIgnoreCase("OceanHDX")) {
	  networkSpectrometer = new BlazeNetwork(socket);
      } else if(0 == deviceType.compareToIgnoreCase("OceanFX")) {
	  networkSpectrometer = new OceanFxNetwork(socket);
      } else {
	  socket.close();
	  return -1;
      }

      _wrapper.spectrometerAssemblyCollection.add(new SpectrometerAssembly(networkSpectrometer));
    }

    catch ( Exception exception ) {
      _wrapper.lastException = exception;
      // Only the failure already recorded is reported; errors while closing are dropped.
      try { if(socket.isConnected()) socket.close(); } catch (Exception closingException ) {}
      return -1;
    }

    // The new assembly was appended, so its index is the last position in the collection.
    return _wrapper.spectrometerAssemblyCollection.size()-1;
  }

  /**
   * Returns null without the key, or when the device has no auto-null controller. The index must
   * refer to a USB spectrometer.
   */
  public AutoNull getFeatureControllerAutonull( int spectrometerIndex ) {
    if( _wrapper.keyIsInserted == false )
      return null;
    else
    {
      USBSpectrometer usbSpectrometer = (USBSpectrometer)
              ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
      return (AutoNull) usbSpectrometer.getFeatureController(AutoNullImpl.class);
    }
  }

  /**
   * Like the getter above, this reports false whenever the key is missing, whatever the device
   * supports.
   */
  public boolean isFeatureSupportedAutonull( int spectrometerIndex ) {
    if( _wrapper.keyIsInserted == false )
      return false;
    else
    {
      USBSpectrometer usbSpectrometer = (USBSpectrometer)
              ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
      AutoNull autonulling = (AutoNull)
              usbSpectrometer.getFeatureController(AutoNullImpl.class);
      if( autonulling == null ) {
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * No key check here; the result is null when the device has no throughput controller.
   */
  public Throughput getFeatureControllerThroughput( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    return (Throughput) usbSpectrometer.getFeatureController(ThroughputImpl.class);
  }

  public boolean isFeatureSupportedThroughput( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    Throughput featureController = (Throughput)
            usbSpectrometer.getFeatureController( ThroughputImpl.class);
    if( featureController == null )
      return false;
    else
      return true;
  }

  /**
   * Without the key this returns null even if the device has a DAC.
   */
  public AnalogDac getFeatureControllerAnalogDac( int spectrometerIndex ) {
    if( _wrapper.keyIsInserted == false )
      return null;
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    return (AnalogDac) usbSpectrometer.getFeatureController(AnalogDacImpl.class);
  }

  public boolean isFeatureSupportedAnalogDac( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    // Only tested against null, so the uncast lookup is enough here.
    Object featureController = usbSpectrometer.getFeatureControllerUncast( AnalogDacImpl.class);
    if( featureController == null )
      return false;
    else
      return true;
  }

  public AdvancedVersion getFeatureControllerAdvancedVersion( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    return (AdvancedVersion) usbSpectrometer.getFeatureController(AdvancedVersionImpl.class);
  }

  public boolean isFeatureSupportedAdvancedVersion( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    Object featureController = usbSpectrometer.getFeatureControllerUncast( AdvancedVersionImpl.class);
    if( featureController == null )
      return false;
    else
      return true;
  }

  public OceanSPI getFeatureControllerOceanSPI( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    return (OceanSPI) usbSpectrometer.getFeatureController(OceanSPIImpl.class);
  }

  public boolean isFeatureSupportedOceanSPI( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    Object featureController = usbSpectrometer.getFeatureControllerUncast( OceanSPIImpl.class);
    if( featureController == null )
      return false;
    else
      return true;
  }

  /**
   * Returns null without the key, or when the device has no device-information controller.
   */
  public DeviceInformation getFeatureControllerDeviceInfo( int spectrometerIndex ) {
    if( _wrapper.keyIsInserted == false )
      return null;
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    return (DeviceInformation) usbSpectrometer.getFeatureController( DeviceInformationImpl.class);
  }

  public boolean isFeatureSupportedDeviceInfo( int spectrometerIndex ) {
    if( _wrapper.keyIsInserted == false )
      return false;
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
    DeviceInformation devInfo = (DeviceInformation) usbSpectrometer.getFeatureController( DeviceInformationImpl.class);
    if( devInfo != null ) {
      return true;
    } else {
      return false;
    }
  }

  public VIS_NIR_LightSource getFeatureController_VIS_NIR_LightSource( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();

    // The light source is not a direct feature controller; it is looked up among the plug-ins of
    // the plug-in provider.
    PlugInProviderImpl pluginProvider = (PlugInProviderImpl)
            usbSpectrometer.getFeatureController( PlugInProviderImpl.class);

    if( pluginProvider == null ) {
      return null;
    } else {
      // get the list of plug-ins
      try {
        SpectrometerPlugIn[] spectrometerPluginArray = pluginProvider.getPlugIns();
        for( int i = 0; null != spectrometerPluginArray && i < spectrometerPluginArray.length; ++i ) {
          // Names are matched exactly and case-sensitively, and the first match wins.
          if( spectrometerPluginArray[i].getName().compareTo("Flame_DA_VN") == 0 ) {
            return (VIS_NIR_LightSource) spectrometerPluginArray[i];
          }
        }
        return null;

      } catch ( IOException ioException ) {
        // Read errors are printed and reported as null; lastException is not set.
        System.out.println(ioException);
        return null;
      }
    }
  }

  public boolean isFeatureSupported_VIS_NIR_LightSource( int spectrometerIndex ) {
    USBSpectrometer usbSpectrometer = (USBSpectrometer)
            ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();

    PlugInProviderImpl pluginProvider = (PlugInProviderImpl)
            usbSpectrometer.getFeatureController( PlugInProviderImpl.class);

    if( pluginProvider == null ) {
      return false;
    } else {
      // get the list of plug-ins
      try {
        // The same name match as the getter above, so the two agree on which devices are
        // supported.
        SpectrometerPlugIn[] spectrometerPluginArray = pluginProvider.getPlugIns();
        for( int i = 0; null != spectrometerPluginArray && i < spectrometerPluginArray.length; ++i ) {
          if( spectrometerPluginArray[i].getName().compareTo("Flame_DA_VN") == 0 ) {
            return true;
          }
        }
        return false;

      } catch ( IOException ioException ) {
        System.out.println(ioException);
        return false;
      }
    }
  }

  /**
   * Each line is a method name and its JVM type descriptor, separated by a comma; for example
   * "(I[S)Z" takes an int and a short array and returns a boolean. Each entry must match a public
   * method here exactly, so renaming a method or changing its parameters or return type means
   * editing its line too.
   */
  private static String __extern__ = "__extern__\n" +
    "<init>,()V\n" +
    "getI2CBytes,(Lcom/ralvadex/omnidriver/features/i2cbus/I2CBus;BB)[B\n" +
    "setI2CBytes,(Lcom/ralvadex/omnidriver/features/i2cbus/I2CBus;BB[B)I\n" +
    "isSpectrumValid,(I)Z\n" +
    "isSpectrumValid,(II)Z\n" +
    "getBadPixels,(I)[S\n" +
    "setBadPixels,(I[S)Z\n" +
    "getNumberOfChannels,(I)I\n" +
    "getNumberOfEnabledChannels,(I)I\n" +
    "isChannelEnabled,(II)Z\n" +
    "enableRawSpectrumMode,()Z\n" +
    "disableRawSpectrumMode,()V\n" +
    "getNetworkInterface,()Ljava/lang/String;\n" +
    "openRemoteSpectrometer,(Ljava/lang/String;Ljava/lang/String;)I\n" +
    "getFeatureControllerAutonull,(I)Lcom/ralvadex/omnidriver/features/autonull/AutoNull;\n" +
    "isFeatureSupportedAutonull,(I)Z\n" +
    "getFeatureControllerThroughput,(I)Lcom/ralvadex/omnidriver/features/throughput/Throughput;\n" +
    "isFeatureSupportedThroughput,(I)Z\n" +
    "getFeatureControllerAnalogDac,(I)Lcom/ralvadex/omnidriver/features/dac/AnalogDac;\n" +
    "isFeatureSupportedAnalogDac,(I)Z\n" +
    "getFeatureControllerAdvancedVersion,(I)Lcom/ralvadex/omnidriver/features/advancedversion/AdvancedVersion;\n" +
    "isFeatureSupportedAdvancedVersion,(I)Z\n" +
    "getFeatureControllerOceanSPI,(I)Lcom/ralvadex/omnidriver/features/oceanspi/OceanSPI;\n" +
    "isFeatureSupportedOceanSPI,(I)Z\n" +
    "getFeatureControllerDeviceInfo,(I)Lcom/ralvadex/omnidriver/features/deviceinformation/DeviceInformation;\n" +
    "isFeatureSupportedDeviceInfo,(I)Z\n" +
    "getFeatureController_VIS_NIR_LightSource,(I)Lcom/ralvadex/omnidriver/features/visnirlightsource/VIS_NIR_LightSource;\n" +
    "isFeatureSupported_VIS_NIR_LightSource,(I)Z\n";
}
