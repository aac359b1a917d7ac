/*
 * Adds extra driver calls to a parent Wrapper, reading and changing its shared state: the
 * spectrometer assembly list, the last-exception slot, the key and privilege flags, and the
 * raw-spectrum flag. setWrapper must be called before any other method, since every method except
 * demonstrateArcoptixSpectrometer dereferences the wrapper. Most calls reset lastException and
 * then report failure through a sentinel return value (-1, 0, false or an empty array), with the
 * cause stored in lastException. Methods that change device settings only proceed when a key is
 * inserted and privilegeLevel is 0. openRemoteSpectrometer adds network devices to the same list,
 * so the index it returns works with the other index-based calls.
 */
package com.ralvadex.omnidriver.api.wrapper;

import com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemoval;
import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.saturationthreshold.SaturationThreshold;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricWrapper;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerAssembly;
import com.ralvadex.omnidriver.spectrometer.USBSpectrometer;
import com.ralvadex.omnidriver.spectrometer.apex.Apex;
import com.ralvadex.omnidriver.spectrometer.arcoptix.ArcoptixTransport;
import com.ralvadex.omnidriver.spectrometer.jaz.JazNetwork;
import com.ralvadex.omnidriver.spectrometer.mayalsl.MayaLSL;
import com.ralvadex.omnidriver.spectrometer.mayapro2000.MayaPro2000;
import com.ralvadex.omnidriver.spectrometer.nirquest.NIRQuest;
import com.ralvadex.omnidriver.spectrometer.remora.Remora;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

////////////////////////////////////////////////////////////////////////////////
// Extended functions that operate on the state of a parent Wrapper object.
////////////////////////////////////////////////////////////////////////////////
public class WrapperExtensions {
    /**
     * Parent whose fields these methods read and write; null until setWrapper runs.
     */
    private Wrapper _wrapper = null;

    void setWrapper(Wrapper parentWrapper) {
        _wrapper = parentWrapper;
    }

    /**
     * Lists the constructor and the public methods with their JVM type descriptors, one per line,
     * under a "__extern__" header line.
     */
    private static String __extern__ = "__extern__\n" + "<init>,()V\n" + "getI2CBytes,(Lcom/ralvadex/omnidriver/features/i2cbus/I2CBus;BB)[B\n" + "setI2CBytes,(Lcom/ralvadex/omnidriver/features/i2cbus/I2CBus;BB[B)I\n" + "isSpectrumValid,(I)Z\n" + "isSpectrumValid,(II)Z\n" + "getBadPixels,(I)[S\n" + "setBadPixels,(I[S)Z\n" + "getNumberOfChannels,(I)I\n" + "getNumberOfEnabledChannels,(I)I\n" + "isChannelEnabled,(II)Z\n" + "getSaturationIntensity,(I)I\n" + "setSaturationIntensity,(II)Z\n" + "enableRawSpectrumMode,()Z\n" + "demonstrateArcoptixSpectrometer,()V\n" + "disableRawSpectrumMode,()V\n" + "openRemoteSpectrometer,(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)I\n" + "";
    //////////////////////////////////////////////////////////////////////////////
    //Java methods

    //////////////////////////////////////////////////////////////////////////////
    public byte[] getI2CBytes(I2CBus i2cbus, byte address, byte numBytes) {
        // Cleared first, so after the call lastException reflects only this call's outcome.
        _wrapper.lastException = null;
        try {
            return i2cbus.getI2CBytes(address, numBytes);
        } catch (Exception exception) {
            _wrapper.lastException = exception;
            // The error result is a one-byte array holding -1; a real read could return the same
            // bytes, so callers should check lastException to tell the two apart.
            byte[] errorResult = new byte[1];
            errorResult[0] = -1;  //could set some other values
            return errorResult;
        }
    }//end getI2CBytes

    //////////////////////////////////////////////////////////////////////////////
    public int setI2CBytes(I2CBus i2cbus, byte address, byte numBytes, byte[] i2C) {
        // Returns 1 on success and 0 on failure, with the exception kept in lastException.
        _wrapper.lastException = null;
        try {
            i2cbus.setI2CBytes(address, numBytes, i2C);
            return 1;

        } catch (Exception exception) {
            _wrapper.lastException = exception;
            return 0;
        }
    }//end setI2CBytes

    //////////////////////////////////////////////////////////////////////////////
    public boolean isSpectrumValid(int spectrometerIndex) {
        // Channel 0 is the default channel for single-channel callers.
        return isSpectrumValid(spectrometerIndex, 0);
    }//end isSpectrumValid

    //////////////////////////////////////////////////////////////////////////////
    public boolean isSpectrumValid(int spectrometerIndex, int channelIndex) {
        // Does not reset lastException; an out-of-range index throws from the list get instead of
        // returning false.
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).isSpectrumValid(channelIndex);
    }

    //////////////////////////////////////////////////////////////////////////////
    public short[] getBadPixels(int spectrometerIndex) {
        _wrapper.lastException = null;
        // Only a wrapper with a key inserted and privilege level 0 may read bad pixels; otherwise
        // the result is empty and lastException explains why.
        if (!_wrapper.keyIsInserted || _wrapper.privilegeLevel != 0) {
            // first check that wrapper has right user level
            _wrapper.lastException = new Exception("key not inserted");
            return new short[0];
        }
        // The cast requires the index to refer to a USB spectrometer; any other Spectrometer type
        // throws ClassCastException here.
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        // The implementation Class is loaded once and cached in the static field, then reused by
        // later calls; a null controller means the device lacks this feature.
        BadPixelRemoval badPixelRemoval =
                (BadPixelRemoval)
                        usbSpectrometer.getFeatureController
                                (
                                        badPixelRemovalImplClass == null ?

                                                (null

                                                        != (badPixelRemovalImplClass = WrapperExtensions.classForName("com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl"))
                                                        ?

                                                        badPixelRemovalImplClass :
                                                        null)
                                                :

                                                badPixelRemovalImplClass
                                );
        if (badPixelRemoval == null) {
            // then check that spectrometer supports bad pixels
            _wrapper.lastException = new Exception("bad pixels not supported by this spectrometer");
            return new short[0];
        }
        try {
            int[] badPixelArray_int = badPixelRemoval.getBadPixelsFromSpectrometer();
            // A null array from the device is treated the same as having no bad pixels.
            if (badPixelArray_int == null) {
                return new short[0];
            }
            short[] badPixelArray_short = new short[badPixelArray_int.length];
            for (int index = 0; index < badPixelArray_short.length; index++) {
                // Narrowing to short keeps the low 16 bits, so 40000 would become -25536; pixel
                // indices are expected to fit in a short.
                badPixelArray_short[index] = (short) badPixelArray_int[index];
            }
            return badPixelArray_short;
        } catch (IOException exception) {
            _wrapper.lastException = exception;

            return new short[0];
        }
    }//end getBadPixels

    //////////////////////////////////////////////////////////////////////////////
    public boolean setBadPixels(int spectrometerIndex, short[] badPixelArray) {
        _wrapper.lastException = null;
        // Unlike getBadPixels, a missing key returns false without setting lastException.
        if (!_wrapper.keyIsInserted || _wrapper.privilegeLevel != 0) {
            // first check that wrapper has right user level
            return false;
        }
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        BadPixelRemoval badPixelRemoval =
                (BadPixelRemoval)
                        usbSpectrometer.getFeatureController
                                (
                                        badPixelRemovalImplClass == null ?

                                                (null

                                                        != (badPixelRemovalImplClass = WrapperExtensions.classForName("com.ralvadex.omnidriver.features.badpixelremoval.BadPixelRemovalImpl"))
                                                        ?

                                                        badPixelRemovalImplClass :
                                                        null)
                                                :

                                                badPixelRemovalImplClass
                                );
        if (badPixelRemoval == null) {
            // then check that spectrometer supports bad pixels
            return false;
        }
        try {
            // Widens each short to int for the feature API; -5 stays -5 and 100 stays 100.
            int[] integerBadPixelArray = new int[badPixelArray.length];
            for (int jj = 0; jj < badPixelArray.length; jj++) {
                integerBadPixelArray[jj] = badPixelArray[jj];
            }
            // The list is stored in the controller first, and then the next call writes it to the
            // device; reversing them would send the old list.
            badPixelRemoval.setBadPixels(integerBadPixelArray);
            badPixelRemoval.setBadPixelsToSpectrometer();
            return true;
        } catch (IOException exception) {
            _wrapper.lastException = exception;

            return false;
        }
    }//end setBadPixels

    //////////////////////////////////////////////////////////////////////////////
    public int getNumberOfChannels(int spectrometerIndex) {
        // Counts channels through the assembly rather than the spectrometer, unlike
        // getNumberOfEnabledChannels below.
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getNumberOfChannels();
    }

    //////////////////////////////////////////////////////////////////////////////
    public int getNumberOfEnabledChannels(int spectrometerIndex) {
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer().getNumberOfEnabledChannels();
    }

    //////////////////////////////////////////////////////////////////////////////
    public boolean isChannelEnabled(int spectrometerIndex, int channelIndex) {
        return ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).isChannelEnabled(channelIndex);
    }

    //////////////////////////////////////////////////////////////////////////////
    public int getSaturationIntensity(int spectrometerIndex) {
        // The saturation source depends on the model: NIRQuest goes through the thermoelectric
        // feature, and MayaPro2000, Apex and MayaLSL go through the saturation-threshold feature.
        // Any other USB model returns -1.
        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        if (usbSpectrometer instanceof NIRQuest) {
            // -1 also signals that the model supports neither feature.
            if (!_wrapper.isFeatureSupportedThermoElectric(spectrometerIndex)) return -1;
            ThermoElectricWrapper thermoElectricFeature = _wrapper.getFeatureControllerThermoElectric(spectrometerIndex);
            return thermoElectricFeature.getSaturationIntensity();
        } else if ((usbSpectrometer instanceof MayaPro2000) ||
                (usbSpectrometer instanceof Apex) ||
                (usbSpectrometer instanceof MayaLSL)) {
            if (!_wrapper.isFeatureSupportedSaturationThreshold(spectrometerIndex)) return -1;
            SaturationThreshold saturationThresholdFeature = _wrapper.getFeatureControllerSaturationThreshold(spectrometerIndex);
            return saturationThresholdFeature.getSaturationThreshold();
        }
        return -1;
    }//end getSaturationIntensity

    //////////////////////////////////////////////////////////////////////////////
    public boolean setSaturationIntensity(int spectrometerIndex, int saturationIntensity) {
        // Both gates must pass before any device write: a key must be inserted and the privilege
        // level must be 0.
        if (!_wrapper.keyIsInserted) {
            return false;
        }

        if (_wrapper.privilegeLevel != 0) {
            return false;
        }

        USBSpectrometer usbSpectrometer = (USBSpectrometer) ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(spectrometerIndex)).getSpectrometer();
        if (usbSpectrometer instanceof NIRQuest) {
            if (!_wrapper.isFeatureSupportedThermoElectric(spectrometerIndex)) return false;
            ThermoElectricWrapper thermoElectricFeature = _wrapper.getFeatureControllerThermoElectric(spectrometerIndex);
            // For NIRQuest the feature's own boolean result is returned.
            return thermoElectricFeature.setSaturationIntensity(saturationIntensity, "wpT379hLw");
        } else if ((usbSpectrometer instanceof MayaPro2000) ||
                (usbSpectrometer instanceof Apex) ||
                (usbSpectrometer instanceof MayaLSL)) {
            if (!_wrapper.isFeatureSupportedSaturationThreshold(spectrometerIndex)) return false;
            SaturationThreshold saturationThresholdFeature = _wrapper.getFeatureControllerSaturationThreshold(spectrometerIndex);
            // The saturation-threshold setter returns nothing here, so success is reported once
            // the call returns.
            saturationThresholdFeature.setSaturationThreshold(saturationIntensity, "wpT379hLw");
            return true;
        }

        return false;
    }//end setSaturationIntensity


    //////////////////////////////////////////////////////////////////////////////
    public boolean enableRawSpectrumMode() {
        // Same key and privilege gate as the other setters; the flag itself is read elsewhere by
        // the wrapper.
        if (!_wrapper.keyIsInserted) {
            return false;
        }
        if (_wrapper.privilegeLevel != 0) {
            return false;
        }
        _wrapper.rawSpectrumMode = true;
        return true;
    }//end enableRawSpectrumMode

    //////////////////////////////////////////////////////////////////////////////
    public void demonstrateArcoptixSpectrometer() {
        // Runs a console walk-through: connect to the hub, list the spectrometers, claim the first
        // one, change the gain, fetch a spectrum and wait for Enter. Each failure step
        // disconnects, where needed, and returns early.
        ArcoptixTransport anir = new ArcoptixTransport();

        // Uses port 7654, the same port openRemoteSpectrometer uses for network devices.
        boolean success = anir.connectToHub("10.120.19.134", 7654);
        if (!success) {
            System.out.println("ERROR: unable to connect to the ARCOhub");
            return;
        } else {
            System.out.println("We successfully connected to the ARCOhub");
        }

        anir.nop();

        int numberOfDiscoveredSpectrometers = anir.getNumberOfDiscoveredSpectrometers();
        if (numberOfDiscoveredSpectrometers == 0) {
            System.out.println("No spectrometers were discovered, exiting.");
            anir.disconnect();
            return;
        }
        System.out.println("number of discovered spectrometers = " + numberOfDiscoveredSpectrometers);

        // Claims the first discovered device by its serial number.
        String serialNumber = anir.getSerialNumber(0);      //we could use name
        success = anir.claimSpectrometer(serialNumber);
        if (!success) {
            System.out.println("claimSpectrometer() failed");
            anir.disconnect();
            return;
        } else {
            System.out.println("claimSpectrometer() was successful");
        }

        // Sets the gain to 0 and reads it back, then sets it to 3 and reads it back, so the output
        // shows the change took effect.
        anir.setGain(0);
        System.out.println("gain initially set to " + anir.getGain());
        anir.setGain(3);
        System.out.println("gain now set to " + anir.getGain());

        double[] spectrumPixelArray = anir.getSpectrum();
        if (spectrumPixelArray == null) {
            System.out.println("ERROR: returned spectrum array is null");
        } else {
            System.out.println("number of pixels = " + spectrumPixelArray.length);
            System.out.println("saturation = " + anir.getSaturationRatio());
            // Prints only the first ten pixel values as a sample.
            for (int i = 0; i < 10; i++) {
                System.out.println("pixel[" + i + "] = " + spectrumPixelArray[i]);
            }
        }

        System.out.println("Hit <cr> to exit");
        try {
            // Blocks until the user presses Enter, so the claimed device stays connected while the
            // output is read; a read error is ignored and the method still disconnects.
            System.in.read();
        } catch (IOException ex) {
        }
        System.out.println("Now exiting");

        anir.disconnect();
    }

    //////////////////////////////////////////////////////////////////////////////
    public void disableRawSpectrumMode() {
        // Needs no key or privilege check, so any caller can turn raw mode off.
        _wrapper.rawSpectrumMode = false;
    }//end disableRawSpectrumMode

    //////////////////////////////////////////////////////////////////////////////
    public int openRemoteSpectrometer(String deviceAddress, String deviceType, String busType) {
        // deviceAddress is the IP address or hostname of the device server.
        // deviceType is only "Jaz-(Network)" or "remora"
        // busType is always "internet"
        // Returns an index number that is the Spectrometer Number in the other Wrapper API functions.
        // EXTERN: additional extrinsic function exported by Wrapper

        _wrapper.lastException = null;

        // Bus and device type are compared case-insensitively, so "INTERNET" and "Remora" are
        // accepted.
        if (busType.compareToIgnoreCase("internet") != 0) {
            return -1;      // unsupported bus
        }
        if ((deviceType.compareToIgnoreCase("Jaz-(Network)") != 0) && (deviceType.compareToIgnoreCase("remora") != 0)) {
            return -1;      // unsupported device type
        }

        // Search for the existing remote spectrometer
        for (int i = 0; i < _wrapper.spectrometerAssemblyCollection.size(); i++) {
            // Reuses an already-open device: if a network spectrometer with the same address
            // string exists, its index is returned and no new socket is made. The address match is
            // case-sensitive, so "Host" and "host" count as different devices.
            Spectrometer spectrometer = ((SpectrometerAssembly) _wrapper.spectrometerAssemblyCollection.get(i)).getSpectrometer();
            if (spectrometer instanceof NetworkSpectrometer) {
                if (deviceAddress.compareTo(((NetworkSpectrometer) spectrometer).getAddress()) == 0) {
                    // Matched the existing address
                    return i;
                }
            }
        }

        // socket holds info about the connection
        Socket socket;

        try {
            // Connects to the device server on TCP port 7654; a host that cannot be resolved and
            // any other connect failure both return -1 with the cause stored.
            socket = new Socket(deviceAddress, 7654);
        } catch (UnknownHostException exception) {
            _wrapper.lastException = exception;
            return -1;
        } catch (IOException exception) {
            _wrapper.lastException = exception;
            return -1;
        }

        try {
            // no read timeout, and no lingering on close
            socket.setSoTimeout(0);
            // Linger is turned off, so the seconds value of 1 has no effect.
            socket.setSoLinger(false, 1);

            NetworkSpectrometer networkSpectrometer;
            if (deviceType.compareToIgnoreCase("Jaz-(Network)") == 0) {
                networkSpectrometer = new JazNetwork(socket);
            } else if (deviceType.compareToIgnoreCase("remora") == 0) {
                networkSpectrometer = new Remora(socket);
            } else {
                // Cannot be reached after the earlier device-type check, but it keeps
                // networkSpectrometer assigned on every path.
                return -1;
            }
            // The new device is only added after its constructor succeeds, so a failed
            // construction leaves the list unchanged.
            _wrapper.spectrometerAssemblyCollection.add(new SpectrometerAssembly(networkSpectrometer));
        } catch (Exception exception) {
            _wrapper.lastException = exception;
            // try to close the socket
            try {
                // The socket is closed only if it connected, so a failed device construction does
                // not leave an open connection behind.
                if (socket.isConnected()) {
                    socket.close();
                }
            } catch (Exception exceptionToBeIgnored) {
            }
            return -1;
        }
        // The new entry is last in the list: with two devices already open, the new one gets index
        // 2.
        return _wrapper.spectrometerAssemblyCollection.size() - 1;
    }//end openRemoteSpectrometer

    //////////////////////////////////////////////////////////////////////////////
    static private Class badPixelRemovalImplClass;

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError with the original
     * exception as its cause, so callers never get null back and need no try/catch.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

}//end class WrapperExtensions
