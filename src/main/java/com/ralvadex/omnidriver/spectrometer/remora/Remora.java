/*
 * Drives a spectrometer reached over a TCP socket, through a unit that reports which detector is
 * attached and then relays commands and spectra. Opening asks for info slot 25 and maps the
 * returned type name to a numeric code. That code then selects timing limits, pixel counts, the
 * raw buffer size, the pixel decoding in formatData, and whether a thermoelectric feature is
 * built. Commands are short byte packets written from the shared out buffer (5 info, 3 strobe, 2
 * integration time, 9 spectrum request), and replies are read into in or rawData. Calibration,
 * stray light, nonlinearity and TEC calls are forwarded to feature objects, and a socket write or
 * read failure calls reconnect through the network feature before an IOException is thrown.
 */
package com.ralvadex.omnidriver.spectrometer.remora;

import com.ralvadex.omnidriver.features.networksource.NetworkSourceGUIProvider;
import com.ralvadex.omnidriver.features.networksource.NetworkSourceImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionImpl;
import com.ralvadex.omnidriver.features.nonlinearitycorrection.NonlinearityCorrectionProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrection;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionGUIProvider;
import com.ralvadex.omnidriver.features.straylightcorrection.StrayLightCorrectionImpl;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectric;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricGUIProvider;
import com.ralvadex.omnidriver.features.thermoelectric.ThermoElectricImpl_Remora;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationGUIProvider;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationImpl;
import com.ralvadex.omnidriver.features.wavelengthcalibration.WavelengthCalibrationProvider;
import com.ralvadex.omnidriver.interfaces.GUIProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectra.SpectrometerInfo;
import com.ralvadex.omnidriver.spectra.Spectrum;
import com.ralvadex.omnidriver.spectrometer.Coefficients;
import com.ralvadex.omnidriver.spectrometer.Configuration;
import com.ralvadex.omnidriver.spectrometer.NetworkSpectrometer;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.net.Socket;
import java.util.Vector;

/**
 * A single-channel network spectrometer whose behaviour is selected by spectrometerType rather
 * than by subclassing.
 */
public class Remora extends NetworkSpectrometer 
    implements WavelengthCalibrationProvider, StrayLightCorrection, 
    NonlinearityCorrectionProvider, ThermoElectric {

  /**
   * Shared by every Remora instance and returned by getScoreboard; it has 64 slots.
   */
  static Spectrometer[] scoreboard = new Spectrometer[64];

  private NetworkSourceGUIProvider network;
  private WavelengthCalibrationGUIProvider wavelength;
  private StrayLightCorrectionGUIProvider straylight;
  private NonlinearityCorrectionGUIProvider nonlinearity;
  private ThermoElectricGUIProvider tec;
  /**
   * Starts as an unconnected socket rather than null, so the isConnected and isClosed checks work
   * before any connection exists; disconnect restores this state.
   */
  private Socket dataSocket = new Socket();
  /**
   * Command buffer reused by every request; the longest packet written here is five bytes. It also
   * serves as a lock object.
   */
  private byte[] out = new byte[100];
  /**
   * Last serial number read; it is returned when the socket is not connected.
   */
  private String serialNumber = new String();
  private Configuration[] configurations = null;
  /**
   * Numeric code chosen in openSpectrometer from the reported type name. An unlisted name leaves
   * the previous value, which is 0 (the SIMULATION code) on a first open.
   */
  private int spectrometerType = 0;

  /**
   * Opens through openSpectrometer, whose first step getInfo throws IOException unless dataSocket
   * is connected.
   */
  public Remora(int index) throws IOException {
    openSpectrometer(index);
  }

  /**
   * Given a socket
   */
  public Remora(Socket socket) throws IOException {
    // The socket must already be connected, because its remote address and port are read next and
    // getInfo needs a live connection.
    if ( !socket.isConnected() ){
      throw new IOException("Socket is not connected.");
    }
    dataSocket = socket;
    address = socket.getInetAddress().getHostAddress();
    port = socket.getPort();
    // Index 0, since this device exposes only one channel.
    openSpectrometer(0);
  }

  protected Spectrometer[] getScoreboard() { return scoreboard; }

  public void openSpectrometer(int index) throws IOException {
    // Info slot 25 returns the attached detector's type name; it decides every per-type branch
    // below.
    String specType = getInfo(25);

    // The unit reports "NONE", or an empty string, when nothing is attached, so opening stops
    // here.
    if (specType.equals("NONE") || specType.equals("")) {
      logger.severe("ERROR! No Hardware was found attached to the Remora!");
      throw new IOException("No Hardware Found!");
    }
    else if (specType.equals("SIMULATION")) {
      spectrometerType = 0;
    }
    else if (specType.equals("HR2000")) {
      spectrometerType = 4106;
    }
    else if (specType.equals("HR2000PLUS")) {
      spectrometerType = 4118;
    }
    else if (specType.equals("HR4000")) {
      spectrometerType = 4114;
    }
    else if (specType.equals("MAYA2000")) {
      spectrometerType = 4140;
    }
    else if (specType.equals("MAYAPRO2000")) {
      spectrometerType = 4138;
    }
    else if (specType.equals("NIRQUEST256")) {
      spectrometerType = 4136;
    }
    else if (specType.equals("NIRQUEST512")) {
      spectrometerType = 4134;
    }
    else if (specType.equals("QE65000")) {
      spectrometerType = 4120;
    }

    // the Remora exposes a single channel
    channels = new SpectrometerChannel[1];
    // Features must exist before the channel below, which reads its coefficients from the
    // wavelength feature; initInfo then sets pixel counts, limits and rawData from
    // spectrometerType.
    initFeatures(usb);
    initInfo();

    channelIndex = 0;
    // Only the first coefficient set is used, matching the single channel.
    channels[channelIndex] = new SpectrometerChannel(this, wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer()[0], channelIndex);
    // The metadata generated below comes from this instance; finishConstruction later replaces
    // spectrumBase with one built with a channel count of 1 and the CCD getters.
    spectrumBase = new SpectrometerInfo(
      getSerialNumber(),
      getFirmwareVersion(),
      getClass(),
      null,
      numChannels,
      numberOfPixels,
      numberOfDarkCCDPixels,
      maxIntensity,
      integrationTimeMinimum,
      integrationTimeMaximum,
      integrationTimeIncrement,
      integrationTimeBase);
    channels[channelIndex].generateMetadata(spectrumBase, channelIndex);
    finishConstruction();

    logger.fine("Remora network spectrometer has been opened at index " + index);
  }
  
  /**
   * Sets per-type limits and allocates rawData. Most buffers hold two bytes per pixel plus one
   * trailing byte that formatData expects to be 'i'; for example, 2048 pixels give 4097 bytes. The
   * HR4000, QE65000 and Maya buffers have fixed sizes larger than that formula.
   */
  protected void initInfo() {
    switch (spectrometerType) {
      case 0: // SIMULATION
        integrationTimeMinimum = 3000;
        // 65535*1000 = 65,535,000, the same ceiling for SIMULATION and the HR types.
        integrationTimeMaximum = 65535*1000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 24;
        maxIntensity = 65535;
        rawData = new byte[numberOfCCDPixels*2 + 1];
        break;
      case 4106: // HR2000
        integrationTimeMinimum = 3000;
        integrationTimeMaximum = 65535*1000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 24;
        // 4095 is the largest 12-bit value, matching the 0xfff mask applied to HR2000 pixels in
        // formatData.
        maxIntensity = 4095;
        rawData = new byte[numberOfCCDPixels*2 + 1];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      case 4114: // HR4000
        integrationTimeMinimum = 10;
        integrationTimeMaximum = 65535*1000;
        integrationTimeIncrement = 10;
        integrationTimeBase = 1;
        numberOfCCDPixels = 3648;
        numberOfDarkCCDPixels = 13;
        maxIntensity = 16383;
        // 7681 bytes is more than 3648*2+1 = 7297. readSpectrum fills the whole buffer, but
        // formatData decodes only the first 7296 bytes and checks the final byte.
        rawData = new byte[7681];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      case 4118: // HR2000PLUS
        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 65535*1000;
        integrationTimeIncrement = 10;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2048;
        numberOfDarkCCDPixels = 24;
        maxIntensity = 16383;
        rawData = new byte[numberOfCCDPixels*2 + 1];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      case 4120: // QE65000
        integrationTimeMinimum = 8*1000;
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 1044;
        numberOfDarkCCDPixels = 3;
        maxIntensity = 65535;
        rawData = new byte[2561];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      case 4134: // NIRQUEST512
        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 512;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        rawData = new byte[numberOfCCDPixels*2 + 1];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      case 4136: // NIRQUEST256
        integrationTimeMinimum = 1000;
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 256;
        numberOfDarkCCDPixels = 0;
        maxIntensity = 65535;
        rawData = new byte[numberOfCCDPixels*2 + 1];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      case 4138: // MAYAPRO2000
        integrationTimeMinimum = 13*1000; //13ms
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2068;
        numberOfDarkCCDPixels = 8;
        maxIntensity = 65535;
        rawData = new byte[4609];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      case 4140: // MAYA2000
        integrationTimeMinimum = 15*1000; //15ms
        integrationTimeMaximum = 1600000000;
        integrationTimeIncrement = 1000;
        integrationTimeBase = 1;
        numberOfCCDPixels = 2080;
        numberOfDarkCCDPixels = 16;
        maxIntensity = 65535;
        rawData = new byte[4609];
        benchSlot = 15;
        spectrometerConfigSlot = 16;
        break;
      // Reached only if spectrometerType holds a code outside this list; the fields keep their
      // previous values.
      default:
        logger.severe("ERROR! Unknown Spectrometer Type!");
    }
  }

  protected void initFeatures(USBInterface usb) throws IOException {
    // The network feature is created once and first, because reconnect on any later socket error
    // goes through it.
    network = new NetworkSourceImpl(usb, this);
    reInitFeatures(usb);
  }
  
  /**
   * Called from initFeatures and again from finishConstruction, replacing the feature objects each
   * time. It builds them from this.usb, not from the parameter.
   */
  protected void reInitFeatures(USBInterface usb) throws IOException {
    wavelength = new WavelengthCalibrationImpl(this.usb, this);
    straylight = new StrayLightCorrectionImpl(this.usb, this);
    nonlinearity = new NonlinearityCorrectionImpl(this.usb, this);

    // Only the three cooled types get a TEC object. For other types tec is never assigned, so the
    // ThermoElectric methods below need one of these types.
    switch (spectrometerType) {
      case 4120: // QE65000
        tec = new ThermoElectricImpl_Remora(this.usb, dataSocket, productID);
        break;
      case 4134: // NIRQUEST512
        tec = new ThermoElectricImpl_Remora(this.usb, dataSocket, productID);
        break;
      case 4136: // NIRQUEST256
        tec = new ThermoElectricImpl_Remora(this.usb, dataSocket, productID);
        break;
    }
  }

  /**
   * Also called by connectToSource after each new socket, so it must not depend on anything done
   * only in openSpectrometer.
   */
  protected void finishConstruction() throws IOException {
    // make sure the pixels and channels are cached
    numberOfPixels = numberOfCCDPixels;
    numberOfDarkPixels = numberOfDarkCCDPixels;

    // REMORA SPECIFIC: the bench and spectrometer configuration slots
    benchSlot = 15;
    spectrometerConfigSlot = 16;

    spectrumBase = new SpectrometerInfo(
      getSerialNumber(),
      getFirmwareVersion(),
      getClass(),
      null,
      1,
      getNumberOfCCDPixels(),
      getNumberOfDarkCCDPixels(),
      getMaxIntensity(),
      getIntegrationTimeMinimum(),
      getIntegrationTimeMaximum(),
      getIntegrationTimeIncrement(),
      getIntegrationTimeBase());

    // Rebuilds the features after the pixel counts above are cached.
    reInitFeatures(usb);
  }

  /**
   * The order is network, wavelength, stray light, nonlinearity, then TEC only for the three
   * cooled types, matching where reInitFeatures creates tec.
   */
  public GUIProvider[] getGUIFeatures() {
    Vector features = new Vector();

    features.add(network);

    features.add(wavelength);
    features.add(straylight);
    features.add(nonlinearity);

    switch (spectrometerType) {
      case 4120: // QE65000
        features.add(tec);
        break;
      case 4134: // NIRQUEST512
        features.add(tec);
        break;
      case 4136: // NIRQUEST256
        features.add(tec);
        break;
    }

    return (GUIProvider[]) features.toArray(new GUIProvider[0]);
  }

  /**
   * Queries info slot 0 only while connected; otherwise it returns the last value, which is empty
   * before the first successful read.
   */
  public String getSerialNumber() throws IOException {
    if (dataSocket.isConnected()) {
      serialNumber = getInfo(0);
    }
    return serialNumber;
  }

  public String getFirmwareVersion() throws IOException {
    // Nothing is queried; the result is "Unknown" on every call.
    firmwareVersion = "Unknown";
    return firmwareVersion;
  }

  protected void doStabilityScan(int stabilizationScans) throws IOException {
  }

  /**
   * -1 and the false below report that this class offers no saturation setting.
   */
  public int getSaturationIntensity() {
    return -1;
  }

  public boolean setSaturationIntensity(int intensity, String password) {
    return false;
  }

  /**
   * Closing only drops the socket via disconnect; the feature objects are kept.
   */
  public void closeSpectrometer() throws IOException {
    disconnect();
  }

  protected void finalize() {
  }

  /**
   * Sends opcode 5 with a slot number and returns the reply as text. It decodes a zero-terminated
   * string starting after a 2-byte header, within at most 15 text bytes.
   */
  public String getInfo(int request_info_type) throws IOException {
    if(true == dataSocket.isClosed() || false == dataSocket.isConnected())
      throw new IOException("Cannot read info when socket is closed");

    int bytesReceived;

    // The lock order is in then out, the same as in getInfoBytes and getSpectrum, so these paths
    // cannot deadlock each other; the setters lock only out.
    synchronized (in) {
      synchronized (out) {

        String info = "";

        out[0] = 5;
        // Only the low byte of the slot number is sent, so slots are distinct only from 0 to 255;
        // 25 goes out as 0x19, and 256 would go out as 0.
        out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(request_info_type));

        try {
          dataSocket.getOutputStream().write(out, 0, 2);
          bytesReceived = 0;
        }
        catch(Exception e) {
          // Write failures trigger the network feature's reconnect before the caller sees the
          // exception.
          reconnect();
          throw new IOException("Failed to write to device, attempting to reconnect");
        }

        try {
          // A single read of at most 17 bytes is made. The count is then overwritten with 2 to
          // serve as the index of the first text byte, so the number actually read is not checked.
          bytesReceived = dataSocket.getInputStream().read(in, 0, 2+15);
          bytesReceived = 2;
        }
        catch(Exception e) {
          reconnect();
          throw new IOException("Failed to read from device, attempting to reconnect");
        }

        // We assume response is shorter than buffer & buffer is initialized to zeros

        // Decode the zero-terminated text after the 2-byte header
        while (in[bytesReceived] != 0 && bytesReceived < 2+15) {
          // Each byte becomes one char, so only single-byte text decodes as sent.
          info += (char) in[bytesReceived];
          bytesReceived ++;
        }

        // Slot 5 may carry a second zero-terminated field, appended after a space
        if (5 == request_info_type) {
          // If the first field ended before index 16 and another byte follows the zero, both
          // fields are joined with a space; for example, text bytes A B 0 C D 0 give "AB CD". The
          // bound keeps bytesReceived+1 inside the 17-byte reply.
          if (bytesReceived < 16 && in[bytesReceived] == 0 && in[bytesReceived+1] != 0) {
              bytesReceived++;
              info += " ";
          }
          while(in[bytesReceived] != 0 && bytesReceived < 2+15) {
            info += (char) in[bytesReceived];
            bytesReceived ++;
          }
        }

        return info;
      }
    }
  }

  /**
   * Same request as getInfo, but it returns the 15 bytes after the header unchanged, zeros
   * included.
   */
  public byte[] getInfoBytes(int request_info_type) throws IOException {
    if(true == dataSocket.isClosed() || false == dataSocket.isConnected())
      throw new IOException("Cannot read info when socket is closed");

    int bytesReceived;

    synchronized (in) {
      synchronized (out) {

        int byteCount = 15;

        byte[] info = new byte[byteCount];
        out[0] = 5;
        out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(request_info_type));

        try {
          dataSocket.getOutputStream().write(out, 0, 2);
          bytesReceived = 0;
        }
        catch(Exception e) {
          reconnect();
          throw new IOException("Failed to write to device, attempting to reconnect");
        }

        try {
          bytesReceived = dataSocket.getInputStream().read(in, 0, 2+15);
          // Reset to 0 to act as the output index; in[2..16] is copied to info[0..14].
          bytesReceived = 0;
        }
        catch(Exception e) {
          reconnect();
          throw new IOException("Failed to read from device, attempting to reconnect");
        }

        // We assume response is shorter than buffer & buffer is initialized to zeros

        // Copy the 15 bytes following the 2-byte header
        while (bytesReceived < byteCount) {
          info[bytesReceived] = in[bytesReceived+2];
          bytesReceived++;
        }

        return info;
      }
    }
  }

  /**
   * Replaces the socket under the object lock that isConnected also uses. Any failure, including
   * one inside finishConstruction, is swallowed and ends in disconnect, so callers must check
   * isConnected afterwards.
   */
  public void connectToSource(String address, int port) {
    synchronized (this) {
      try {
        if (dataSocket.isConnected()) {
          dataSocket.close();
        }
        dataSocket = new Socket(address, port);
        // A timeout of 0 makes reads block with no time limit.
        dataSocket.setSoTimeout(0);
        // Linger is disabled, so close returns without waiting for unsent data.
        dataSocket.setSoLinger(false, 1);
        finishConstruction();
      }
      catch (Exception e) {
        disconnect();
      }
    }
  }

  public boolean isConnected() {
    synchronized (this) {
      return dataSocket.isConnected();
    }
  }

  public String getName() {
    return "Remora";
  }

  /**
   * Close errors are ignored, and a fresh unconnected socket replaces the old one so every later
   * check sees "not connected".
   */
  public void disconnect() {
    try {
      dataSocket.close();
    }
    catch (Exception e) { }
    dataSocket = new Socket();
  }

  /**
   * Fills doubleSpectrum's own array in place and sets its saturated flag if any pixel reaches
   * maxIntensity.
   */
  protected Spectrum formatData(byte[] raw, Spectrum doubleSpectrum) throws IOException {

    double[] d = doubleSpectrum.getSpectrum();

    byte bHigh;
    byte bVHigh;
    byte bLow;
    byte bVLow;
    byte mask = 0;
    int i;
    int aValue;

    logger.finest("Formatting data");
    doubleSpectrum.setSaturated(false);
    // The trailing byte should be 'i'; a mismatch is only logged, and decoding still proceeds.
    if (raw[raw.length - 1] != 'i') {
      logger.severe("Lost Synchronization with the spectrometer!");
    }

    if (spectrometerType == 0) {
      // Each pixel takes two consecutive bytes; raw[2i] is passed as the lowest byte of makeDWord
      // and raw[2i+1] as the next, with the two upper bytes zero.
      for (i = 0; i < numberOfCCDPixels; i++) {
        bVLow = raw[2*i];
        bLow = raw[(2*i)+1];
        aValue = ByteRoutines.makeDWord(mask, mask,bLow,bVLow);
        if (aValue >= maxIntensity) doubleSpectrum.setSaturated(true);
        d[i] = aValue;
      }
    }
    else if (spectrometerType == 4106) {
      // low and high bytes sit in alternating 64-byte packets
      for (i = d.length - 1; i >= 0; i--) {
        // Pixels come in 64-pixel packets that occupy 128 bytes, 64 low bytes then 64 high. Pixel
        // 0 uses raw[0] and raw[64], pixel 63 uses raw[63] and raw[127], and pixel 64 uses
        // raw[128] and raw[192]. For 2048 pixels the last pair is raw[4031] and raw[4095], leaving
        // raw[4096] as the sync byte.
        int packet = (i >> 6);
        int offset = packet + 1;
        bVLow = raw[(packet << 6) + i];
        bLow = raw[(offset << 6) + i];
        aValue = ByteRoutines.makeDWord(mask, mask,bLow,bVLow);
        // Keeps 12 bits, so 0x1ABC becomes 0xABC and the result never exceeds 4095.
        aValue &= 0xfff;
        if (aValue >= maxIntensity) doubleSpectrum.setSaturated(true);
        d[i] = aValue;
      }
    }
    else if (spectrometerType == 4118 || spectrometerType == 4114) {
      for (i = 0; i < numberOfCCDPixels; i++) {
        bVLow = raw[2*i];
        bLow = raw[(2*i)+1];
        aValue = ByteRoutines.makeDWord(mask,mask,bLow,bVLow);
        // Flips bit 13: a raw 0x2000 becomes 0 and a raw 0 becomes 0x2000 (8192).
        aValue = aValue ^ 0x2000;
        if (aValue >= maxIntensity) doubleSpectrum.setSaturated(true);
        d[i] = aValue;
      }
    }
    else if (spectrometerType == 4120 ||
             spectrometerType == 4136 ||
             spectrometerType == 4134) {
      for (i = 0; i < numberOfCCDPixels; i++) {
        bVLow = raw[2*i];
        bLow = raw[(2*i)+1];
        aValue = ByteRoutines.makeDWord(mask,mask,bLow,bVLow);
        // Flips bit 15: a raw 0x8123 becomes 0x0123, and a raw 0 becomes 32768.
        aValue = aValue ^ 0x8000;
        if (aValue >= maxIntensity) doubleSpectrum.setSaturated(true);
        d[i] = aValue;
      }
    }
    else if (spectrometerType == 4138 ||
             spectrometerType == 4140) {
      // The Maya types use the same byte pairing with no bit flip.
      for (i = 0; i < numberOfCCDPixels; i++) {
        bVLow = raw[2*i];
        bLow = raw[(2*i)+1];
        aValue = ByteRoutines.makeDWord(mask,mask,bLow,bVLow);
        if (aValue >= maxIntensity) doubleSpectrum.setSaturated(true);
        d[i] = aValue;
      }
    }
    else {
      // Reached when spectrometerType matches none of the branches above.
      throw new IllegalStateException("Unknown Spectrometer Type; Cannot format spectrum!");
    }

    return doubleSpectrum;
  }

  /**
   * Sends opcode 3 with the state as two bytes, skipping the write when the cached state already
   * matches.
   */
  public void setStrobeEnable(boolean enable) throws IOException{
    synchronized (out) {
      if(true == dataSocket.isClosed() || false == dataSocket.isConnected())
        throw new IOException("Cannot control strobe when socket is closed");

      // On the first call the cache is seeded with the requested state, and the command is still
      // sent because the return below is skipped.
      if (strobeOn == null) {
        strobeOn = new Boolean(enable);
      }
      else if (strobeOn.booleanValue() == enable) {
        logger.fine("Desired strobe enable state already set, not pushing to spectrometer");
        return;
      }

      int status = enable ? 1 : 0;
      out[0] = 3;
      // 1 or 0 is encoded as a low byte then a high byte, giving 01 00 or 00 00.
      out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(status));
      out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(status));

      try{
        dataSocket.getOutputStream().write(out, 0, 3);
      }catch(Exception e){
        reconnect();
        throw new IOException("Failed to write to device, attempting to reconnect");
      }

      // on a toggle of the strobe, take a stability scan
      if (enable != strobeOn.booleanValue() && isStabilityScan()) {
        doStabilityScan(1);
      }

      // keep a cache of the strobe setting here, so we don't have to read the spec.
      if (enable) strobeOn = Boolean.TRUE;
      else strobeOn = Boolean.FALSE;

      logger.fine("Strobe enabled: " + enable);
    }
  }

  public void setIntegrationTime(int integrationTime) throws IOException{
    synchronized (out) {
      if(true == dataSocket.isClosed() || false == dataSocket.isConnected())
        throw new IOException("Cannot set integration time when socket is closed");

      boolean isStabilityScan = false;
      // The request is compared with the cached value before clamping. If 1 is requested with a
      // minimum of 3000, 3000 is cached, so the next request for 1 differs and is sent again.
      if (this.integrationTime != integrationTime) {
        isStabilityScan = true;
      }
      else {
        logger.fine("Desired integration time already set, not pushing to spectrometer");
        return;
      }

      int maximum = getIntegrationTimeMaximum();
      int minimum = getIntegrationTimeMinimum();
      if(integrationTime < minimum) integrationTime = minimum;
      else if(integrationTime > maximum) integrationTime = maximum;
      // integrationTimeBase is 1 for every type in initInfo, so intTime equals the clamped value.
      int intTime = integrationTime / getIntegrationTimeBase();

      // Opcode 2 followed by the value as four bytes, least significant first; 3000 (0x0BB8) goes
      // out as B8 0B 00 00.
      out[0] = 2;
      out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(intTime));
      out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(intTime));
      out[3] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(intTime));
      out[4] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(intTime));

      try{
        dataSocket.getOutputStream().write(out, 0, 5);
      }catch(Exception e){
        reconnect();
        throw new IOException("Failed to write to device, attempting to reconnect");
      }
      // Cached only once the write succeeded, so a retry of a failed value is sent again.
      this.integrationTime = integrationTime;

      logger.fine("Integration time set to: " + intTime);
    }
  }

  /**
   * Request, read and decode run under both buffer locks in the in-then-out order, so no info
   * request can interleave its bytes with a spectrum transfer.
   */
  public Spectrum getSpectrum(Spectrum spectrum) throws IOException {
    logger.finest("Getting spectrum...");
    // Cleared on each call; this method itself never sets it.
    timeoutOccurredFlag = false;
    if (!dataSocket.isConnected()){
      throw new IOException( "Network spectrometer not connected!");
    }
    synchronized (in) {
      synchronized (out) {
        if (dataSocket.isConnected()) {
          requestSpectrum();
          readSpectrum();
        }
        spectrum.setSaturated(false);
        // rawData is decoded into the caller's Spectrum object, which is also returned.
        spectrum = formatData(rawData, spectrum);
      }
    }
    return spectrum;
  }

  /**
   * A spectrum is requested with the single opcode byte 9; the reply is read by readSpectrum.
   */
  protected void requestSpectrum() throws IOException {
    if(true == dataSocket.isClosed() || false == dataSocket.isConnected())
      throw new IOException("Cannot request spectrum when socket is closed");

    synchronized (out) {
      logger.finer("Spectrum requested.");
      out[0] = 9;
      try{
        dataSocket.getOutputStream().write(out, 0, 1);
      }catch(Exception e){
        reconnect();
        throw new IOException("Failed to write to device, attempting to reconnect");
      }
    }
  }

  /**
   * Keeps reading until all of rawData is filled, since one socket read may return only part of a
   * spectrum.
   */
  protected void readSpectrum() throws IOException {
    if(true == dataSocket.isClosed() || false == dataSocket.isConnected())
      throw new IOException("Cannot read spectrum when socket is closed");

    int bytesReceived = 0;

    // Locks rawData, the buffer also read by formatData in getSpectrum.
    synchronized (rawData) {
      try{
        while(bytesReceived < rawData.length){
          bytesReceived += dataSocket.getInputStream().read(rawData, bytesReceived, rawData.length - bytesReceived);
        }
      }catch(Exception e){
        reconnect();
        throw new IOException("Failed to read from device, attempting to reconnect");
      }
      // if the read in did not come back with an expected size,
      // there must have been a timeout / partial scan transfer
      if (bytesReceived < (getNumberOfPixels() * 2 + 1) ) {
        throw new IOException("Got a short read (" + bytesReceived + " bytes)");
      }
    }
  }

  /**
   * All socket failures in this class route through the network feature for recovery.
   */
  public void reconnect() {
    network.reconnect();
  }

  public Coefficients[] readWavelengthCalibrationCoefficientsFromSpectrometer() {
    // The wavelength methods down to setWavelengths forward unchanged to the wavelength feature
    // object.
    return wavelength.readWavelengthCalibrationCoefficientsFromSpectrometer();
  }

  public void writeWavelengthCoefficientsToSpectrometer(Coefficients[] c) throws IOException {
    wavelength.writeWavelengthCoefficientsToSpectrometer(c);
  }

  public Coefficients[] getWavelengthCalibrationCoefficients() {
    return wavelength.getWavelengthCalibrationCoefficients();
  }

  public void setWavelengthCalibrationCoefficients(Coefficients[] c) {
    wavelength.setWavelengthCalibrationCoefficients(c);
  }

  public double[] getWavelengths(int i) {
    return wavelength.getWavelengths(i);
  }

  public void setWavelengths(double[] wavelengths, int i) {
    wavelength.setWavelengths(wavelengths, i);
  }

  public void setTECEnable(boolean b) throws IOException {
    // The TEC methods forward to tec, which exists only for the QE65000 and NIRQUEST types.
    tec.setTECEnable(b);
  }

  public Boolean getTECEnable() {
    return tec.getTECEnable();
  }

  public void setFanEnable(boolean enable) throws IOException{
    tec.setFanEnable(enable);
  }

  public Boolean getFanEnable() {
    return tec.getFanEnable();
  }

  public double getDetectorTemperatureCelsius() throws IOException {
    return tec.getDetectorTemperatureCelsius();
  }

  public double getDetectorTemperatureSetPointCelsius() throws IOException {
    return tec.getDetectorTemperatureSetPointCelsius();
  }

  public void setDetectorSetPointCelsius(double detectorSetPointCelsius) throws IOException {
    tec.setDetectorSetPointCelsius(detectorSetPointCelsius);
  }

  public Double getDetectorSetPointCelsius() {
    return tec.getDetectorSetPointCelsius();
  }

  public double getSetPointMinimumCelsius() {
    return tec.getSetPointMinimumCelsius();
  }

  public double getSetPointMaximumCelsius() {
    return tec.getSetPointMaximumCelsius();
  }

  public double getSetPointIncrementCelsius() {
    return tec.getSetPointIncrementCelsius();
  }

  public boolean isSaveTECStateEnabled() {
    // Gated on productID rather than spectrometerType; any other value reports false here, and
    // saveTECState below throws UnsupportedOperationException.
    if (productID == 4120) {
      return tec.isSaveTECStateEnabled();
    }
    return false;
  }

  public void saveTECState() throws IOException {
    if (productID == 4120) {
      tec.saveTECState();
    }
    else
      throw new UnsupportedOperationException("Not supported yet.");
  }

  public void writeStrayLightCoefficientToSpectrometer(Coefficients[] c) throws IOException {
    // The stray light methods forward unchanged to the straylight feature object.
    straylight.writeStrayLightCoefficientToSpectrometer(c);
  }

  public Coefficients[] readStrayLightCorrectionCoefficientFromSpectrometer() {
    return straylight.readStrayLightCorrectionCoefficientFromSpectrometer();
  }

  public void setStrayLightCorrectionCoefficient(Coefficients[] c) {
    straylight.setStrayLightCorrectionCoefficient(c);
  }

  public Coefficients[] getStrayLightCorrectionCoefficient() {
    return straylight.getStrayLightCorrectionCoefficient();
  }

  public double getStrayLight(int i) {
    return straylight.getStrayLight(i);
  }

  public void setStrayLight(double dw, int i) {
    straylight.setStrayLight(dw, i);
  }

  public void writeNonlinearityCoefficientsToSpectrometer(Coefficients[] c) throws IOException {
    // The nonlinearity methods forward unchanged to the nonlinearity feature object.
    nonlinearity.writeNonlinearityCoefficientsToSpectrometer(c);
  }

  public Coefficients[] readNonlinearityCoefficientsFromSpectrometer() {
    return nonlinearity.readNonlinearityCoefficientsFromSpectrometer();
  }

  public void setNonlinearityCoefficients(Coefficients[] c) {
    nonlinearity.setNonlinearityCoefficients(c);
  }

  public Coefficients[] getNonlinearityCoefficients() {
    return nonlinearity.getNonlinearityCoefficients();
  }

  public double[] getNonlinearityCoefficientsSingleChannel(int channelIndex) {
    return nonlinearity.getNonlinearityCoefficientsSingleChannel(channelIndex);
  }

  public void setNonlinearityCoefficientsSingleChannel(double[] coefficients, int channelIndex) {
    nonlinearity.setNonlinearityCoefficientsSingleChannel(coefficients, channelIndex);
  }

}
