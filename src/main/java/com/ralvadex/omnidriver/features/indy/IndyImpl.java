package com.ralvadex.omnidriver.features.indy;

import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.jaz.DispatchProtocolMessage;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Implements the Indy protocol.
 */

public abstract class IndyImpl implements IndyGUIProvider {

    // stores module capabilities
    protected IndyFixedInfo [] indyModules = new IndyFixedInfo[0];

    // voltage and current output capabilities
    private static final int MAX_V_DAC_COUNTS = 0xFFFF;
    /**
     * These are inclusive upper bounds for output counts: 0 to 65535 for the voltage DAC and 0 to
     * 10000 for the current DAC. Both are fixed regardless of module or channel.
     */
    private static final int MAX_420_DAC_COUNTS = 10000;

    /**
     * Reference to I/O buffers
     */
    protected final byte [] in;
    protected final byte [] out;

    /**
     * Module discovery runs inside this constructor, so a new instance already holds the module
     * table or an empty one, and talking to the device can block construction.
     */
    IndyImpl(byte [] input, byte [] output, Object context)
    {
        in = input;
        out = output;
        // This call happens inside the superclass constructor, before any subclass field
        // initializer runs. A subclass must store its context in a field with no initializer, or
        // the initializer would reset it after super() returns. It has to come before
        // getModuleInfo because the probe already uses sendMessage and getMessage.
        setContext(context);
        // load capabilities of device
        try {
            getModuleInfo();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves zero modules, so every per-module method then rejects all
            // indices. The reset also drops a partly filled table whose later entries would still
            // be null after a failure in getFixedInfo.
            indyModules = new IndyFixedInfo[0];
        }
    }

    /**
     * Used to set a context
     * @param context stores any kind of context that's implementation class specific
     */
    protected abstract void setContext(Object context);
    
    /**
     * Send the indicated message; synchronize on the out buffer first.
     * @param message
     * @throws IOException
     */
    protected abstract void sendMessage(byte [] message) throws IOException;
    /**
     * Get a response, synchronize on the in buffer first.
     * @return the response
     * @throws IOException
     */
    protected abstract byte [] getMessage(int length) throws IOException;

    // this class is used to store capabilities of each individual indy module
    // chained to the serial bus.
    protected static class IndyFixedInfo {

        /**
         * All fields are final, so a module's capabilities are fixed once it has been probed.
         */
        private final int moduleIndex;
        private final int numberOfGPIO;
        private final int numberOfAnalogVIn;
        private final int numberOfAnalogVOut;
        private final int numberOfAnalogCurrentIn;
        private final int numberOfAnalogCurrentOut;
        private final String serialNumber;
        
        public IndyFixedInfo(int index, int gpio, int vin, int vout, int iin,
                             int iout, String sn)
        {
            moduleIndex = index;
            numberOfGPIO = gpio;
            numberOfAnalogVIn = vin;
            numberOfAnalogVOut = vout;
            numberOfAnalogCurrentIn = iin;
            numberOfAnalogCurrentOut = iout;
            // The String constructor copies the text, and a null sn throws NullPointerException
            // here.
            serialNumber = new String(sn);
        }

        /**
         * @return Returns the moduleIndex.
         */
        public int getModuleIndex() {
            return moduleIndex;
        }

        /**
         * @return Returns the numberOfAnalogCurrentIn.
         */
        public int getNumberOfAnalogCurrentIn() {
            return numberOfAnalogCurrentIn;
        }

        /**
         * @return Returns the numberOfAnalogCurrentOut.
         */
        public int getNumberOfAnalogCurrentOut() {
            return numberOfAnalogCurrentOut;
        }

        /**
         * @return Returns the numberOfAnalogVIn.
         */
        public int getNumberOfAnalogVIn() {
            return numberOfAnalogVIn;
        }

        /**
         * @return Returns the numberOfAnalogVOut.
         */
        public int getNumberOfAnalogVOut() {
            return numberOfAnalogVOut;
        }

        /**
         * @return Returns the numberOfGPIO.
         */
        public int getNumberOfGPIO() {
            return numberOfGPIO;
        }

        /**
         * @return Returns the serialNumber.
         */
        public String getSerialNumber() {
            return serialNumber;
        }

    } // end of IndyFixedInfo class 

    /**
     * Sends the Indy request to the server, and then stores the info in the
     * indyModules array.
     * @throws IOException
     */
    protected void getModuleInfo() throws IOException {

        byte [] data;

        // we must synchronize on BOTH the in and out buffers so that another
        // call doesn't chime-in while we're waiting on the in buffer
        // ...but the in buffer must come first so that if we're in the loop
        // transmitting and the other call gets a messed-up response, the
        // sending thread can synchronize again on in and get the next one

        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_MODULE_COUNT);
        // The monitors are the buffer arrays themselves, so all instances built on the same arrays
        // exclude one another, not just calls on this object.
        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                // Each message type is read with its own fixed reply size, and the bytes are
                // handed unchanged to the matching response parser below.
                data = getMessage(68); //waits here
            }
        }

        // get number of modules registered
        try {
            IndyModuleCountResponse response = new IndyModuleCountResponse(data);
            // The table is sized before the loop because getFixedInfo checks its index against
            // indyModules.length; with a zero-length table it would reject index 0.
            indyModules = new IndyFixedInfo[response.getNumberOfModules()];
        } catch (IllegalArgumentException iae) {
            indyModules = new IndyFixedInfo[0];
            iae.printStackTrace();
        }

        // get list of capabilities from each module
        for (int i = 0; i < indyModules.length; i++) {
            // One extra round trip per module. The entries are snapshots taken once and never
            // refreshed.
            indyModules[i] = getFixedInfo(i);
        }

    }

    protected IndyFixedInfo getFixedInfo(int moduleIndex) throws IOException
    {

        byte [] data;

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }

        // we must synchronize on BOTH the in and out buffers so that another
        // call doesn't chime-in while we're waiting on the in buffer
        // ...but the in buffer must come first so that if we're in the loop
        // transmitting and the other call gets a messed-up response, the
        // sending thread can synchronize again on in and get the next one

        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_FIXED_INFO);
        byte [] payload = new byte[36];
        // Only the low 8 bits of the index are sent, and the range check above bounds the index by
        // the module count. The other 35 payload bytes stay zero.
        payload[0] = (byte) moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(88); // this waits
            }
        }

        IndyFixedInfoResponse response = new IndyFixedInfoResponse(data);

        // The serial number bytes are decoded as US-ASCII. UnsupportedEncodingException from that
        // String constructor is an IOException, which the throws clause already covers.
        IndyFixedInfo retval = new IndyFixedInfo(response.getModuleIndex(),
                                                response.getNumberOfGPIO(),
                                                response.getNumberOfVoltageIn(),
                                                response.getNumberOfVoltageOut(),
                                                response.getNumberOfCurrentIn(),
                                                response.getNumberOfCurrentOut(),
                                                new String(response.getSerialNumber(),
                                                           "US-ASCII"));

        return retval;
    }

    /**
     * Holds the DAC counts for the 4 mA and 20 mA points of one transmitter, as read back from the
     * device.
     */
    protected static class Indy420Calibration {

        protected final int countsAt4mA;
        protected final int countsAt20mA;

        public Indy420Calibration(int counts4mA, int counts20mA)
        {
            countsAt4mA = counts4mA;
            countsAt20mA = counts20mA;
        }

        /**
         * @return Returns the countsAt20mA.
         */
        public int getCountsAt20mA() {
            return countsAt20mA;
        }

        /**
         * @return Returns the countsAt4mA.
         */
        public int getCountsAt4mA() {
            return countsAt4mA;
        }

    } // end of Indy420Calibration class

    /***
     * Called to retrieve the calibration data for a 4-20mA transmitter.
     * 
     * @param moduleIndex index of the module containing the calibration data
     * @param channel output channel index
     * @return the calibration data; not null
     * @throws IOException
     */
    protected Indy420Calibration get420Calibration(int moduleIndex, int channel)
        throws IOException
    {
        byte [] data;
 
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }

        // we must synchronize on BOTH the in and out buffers so that another
        // call doesn't chime-in while we're waiting on the in buffer
        // ...but the in buffer must come first so that if we're in the loop
        // transmitting and the other call gets a messed-up response, the
        // sending thread can synchronize again on in and get the next one

        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_CALIBRATION_420_TX);
        byte [] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        // the channel is not sent
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(72); // this waits
            }
        }

        Indy420TxCalResponse response = new Indy420TxCalResponse(data);

        Indy420Calibration retval = new Indy420Calibration(response.getCountsAt4mA(),
                                                           response.getCountsAt20mA());

        return retval;
    }

    /**
     * Each call sends its own calibration request. The channel argument does not change what is
     * read.
     */
    public int getCurrentOutputCalibration4mA(int moduleIndex, int channel)
        throws IOException
    {
        Indy420Calibration cal = get420Calibration(moduleIndex, channel);
        return cal.getCountsAt4mA();
    }

    public int getCurrentOutputCalibration20mA(int moduleIndex, int channel)
        throws IOException
    {
       Indy420Calibration cal = get420Calibration(moduleIndex, channel);
       return cal.getCountsAt20mA();
    }

    protected static class Indy420TxStatus {

        protected final int moduleIndex;
        protected final boolean energized;
        protected final int counts;
        protected final float milliamps;
        protected final boolean enabled;

        public Indy420TxStatus(int index, boolean energized, int counts,
                                float mA, boolean enabled)
        {
            moduleIndex = index;
            this.energized = energized;
            this.counts = counts;
            this.milliamps = mA;
            this.enabled = enabled;
        }

        /**
         * @return Returns the counts.
         */
        public int getCounts() {
            return counts;
        }

        /**
         * @return Returns the milliamps.
         */
        public float getMilliamps() {
            return milliamps;
        }

        /**
         * @return Returns the moduleIndex.
         */
        public int getModuleIndex() {
            return moduleIndex;
        }

        /**
         * @return Returns the enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * @return Returns the energized.
         */
        public boolean isEnergized() {
            return energized;
        }
        
    } // end of Indy420TxStatus class

    /***
     * Called to retrieve the status for a 4-20mA transmitter.
     * 
     * @param moduleIndex index of the module containing the transmitter
     * @return the status; not null
     * @throws IOException
     */
    protected Indy420TxStatus get420TxStatus(int moduleIndex)
        throws IOException
    {
        byte [] data;
 
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }

        // we must synchronize on BOTH the in and out buffers so that another
        // call doesn't chime-in while we're waiting on the in buffer
        // ...but the in buffer must come first so that if we're in the loop
        // transmitting and the other call gets a messed-up response, the
        // sending thread can synchronize again on in and get the next one

        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_ANALOG_420_OUT);
        byte [] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(76); // this waits
            }
        }

        Indy420TxStatusResponse response = new Indy420TxStatusResponse(data);

        Indy420TxStatus status = new Indy420TxStatus(response.getModuleIndex(),
                                                     response.isEnergized(),
                                                     response.getCounts(),
                                                     response.getMilliamps(),
                                                     response.isEnabled());

        return status;
    }

    public boolean[] getCurrentOutputEnables(int moduleIndex)
        throws IOException
    {
        Indy420TxStatus status = get420TxStatus(moduleIndex);
        // the 420 can only have one output enable right now
        boolean [] retval = new boolean[1];
        retval[0] = status.isEnabled();
        return retval;
    }

    public boolean[] getCurrentOutputEnergized(int moduleIndex)
        throws IOException
    {
        Indy420TxStatus status = get420TxStatus(moduleIndex);
        // the 420 can only have one energized status right now
        boolean [] retval = new boolean[1];
        retval[0] = status.isEnergized();
        return retval;
    }

    public int getCurrentOutputMaximumCounts(int moduleIndex, int channel)
    {
        // This constant is returned for any module and channel, with no index check and no device
        // I/O. The count checks in the setters rely on it.
        return MAX_420_DAC_COUNTS;
    }

    public IndyCurrentSample[] getCurrentOutputs(int moduleIndex)
        throws IOException
    {
        Indy420TxStatus status = get420TxStatus(moduleIndex);

        // re-use structure to return samples
        IndyCurrentSample [] retval = new IndyCurrentSample[1];
        retval[0] = new IndyCurrentSample(0, status.getCounts(),
                                             status.getMilliamps());

        return retval;
    }

    protected static class IndyExcitationStatus {

        protected final boolean enabled;
        protected final float voltage;

        public IndyExcitationStatus(boolean en, float v)
        {
            enabled = en;
            voltage = v;
        }

        /**
         * @return Returns the voltage.
         */
        public float getVoltage() {
            return voltage;
        }

        /**
         * @return Returns the enabled.
         */
        public boolean isEnabled() {
            return enabled;
        }

    } // end of IndyExcitationStatus class

    /***
     * Called to retrieve the status for an excitation supply for a module.
     * 
     * @param moduleIndex index of the module containing the supply
     * @return the status; not null
     * @throws IOException
     */
    protected IndyExcitationStatus getExcitationStatus(int moduleIndex)
        throws IOException
    {
        byte [] data;
 
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }

        // we must synchronize on BOTH the in and out buffers so that another
        // call doesn't chime-in while we're waiting on the in buffer
        // ...but the in buffer must come first so that if we're in the loop
        // transmitting and the other call gets a messed-up response, the
        // sending thread can synchronize again on in and get the next one

        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_420_EXCITATION);
        byte [] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(68); // this waits
            }
        }

        IndyExcitationStatusResponse response = new IndyExcitationStatusResponse(data);

        IndyExcitationStatus retval = new IndyExcitationStatus(response.isEnabled(),
                                                              response.getVoltage());

        return retval;
    }

    /**
     * Each getter sends its own status request, so reading both the enable and the voltage costs
     * two round trips.
     */
    public boolean getExcitationEnable(int moduleIndex, int channel)
        throws IOException
    {

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }

        IndyExcitationStatus status = getExcitationStatus(moduleIndex);
        return status.isEnabled();
    }

    public float getExcitationVoltage(int moduleIndex, int channel)
        throws IOException
    {

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
 
        IndyExcitationStatus status = getExcitationStatus(moduleIndex);
        return status.getVoltage();
    }

    public float[] getExcitationVoltageOptions(int moduleIndex, int channel)
    {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
 
        float [] options = new float[2];
        // The options are fixed at 10 and 20 V and need no device query; only the module index is
        // checked.
        options[0] = 10.0f;
        options[1] = 20.0f;

        return options;
    }

    public String [] getFeatureGUIClassnames() {

        String [] classnames = new String[1];
        // The GUI class is named as a string, so renaming or moving that class is not caught at
        // compile time.
        classnames[0] = "com.ralvadex.omnidriver.guisupport.features.indy.IndyPanel";
        return classnames;
    } // end of getFeatureGUIClassnames()


    protected static class IndyGPIOStatus {

        protected final int inputValueVector;
        protected final int outputValueVector;
        protected final int outputEnableVector;

        public IndyGPIOStatus(int inputs, int outputs, int enables)
        {
            inputValueVector = inputs;
            outputValueVector = outputs;
            outputEnableVector = enables;
        }

        /**
         * @return Returns the inputValueVector.
         */
        public int getInputValueVector() {
            return inputValueVector;
        }

        /**
         * @return Returns the outputEnableVector.
         */
        public int getOutputEnableVector() {
            return outputEnableVector;
        }

        /**
         * @return Returns the outputValueVector.
         */
        public int getOutputValueVector() {
            return outputValueVector;
        }
        
    } // end of IndyGPIOStatus class

    /***
     * Called to retrieve the status of GPIO for a module.
     * 
     * @param moduleIndex index of the module containing the GPIO
     * @return the status; not null
     * @throws IOException
     */
    protected IndyGPIOStatus getGPIOStatus(int moduleIndex) throws IOException
    {
        byte [] data;
 
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }

        // we must synchronize on BOTH the in and out buffers so that another
        // call doesn't chime-in while we're waiting on the in buffer
        // ...but the in buffer must come first so that if we're in the loop
        // transmitting and the other call gets a messed-up response, the
        // sending thread can synchronize again on in and get the next one

        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_GPIO_STATE);
        byte [] payload = new byte[36];
        payload[0] = (byte) moduleIndex;
        request.setPayload(payload);

        synchronized (in) {
            synchronized (out) {
                sendMessage(request.toByteStream());
                data = getMessage(88); // this waits
            }
        }

        IndyGPIOStatusResponse response = new IndyGPIOStatusResponse(data);

        // reuse structure to store status
        IndyGPIOStatus retval = new IndyGPIOStatus(response.getInputValueVector(),
                                                   response.getOutputValueVector(),
                                                   response.getOutputEnableVector());

        return retval;
    }

    public int getIndyGPIOInputValues(int moduleIndex) throws IOException
    {
        IndyGPIOStatus status = getGPIOStatus(moduleIndex);
        return status.getInputValueVector();
    }

    public int getIndyGPIOOutputValues(int moduleIndex) throws IOException
    {
        IndyGPIOStatus status = getGPIOStatus(moduleIndex);
        return status.getOutputValueVector();
    }

    public int getIndyGPIOOutputEnables(int moduleIndex) throws IOException
    {
        IndyGPIOStatus status = getGPIOStatus(moduleIndex);
        return status.getOutputEnableVector();
    }

    public int getNumberOfCurrentInputs(int moduleIndex) {
        // Capability counts come from the table built at construction and involve no device I/O.
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        return indyModules[moduleIndex].getNumberOfAnalogCurrentIn();
    }

    public int getNumberOfCurrentOutputs(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        return indyModules[moduleIndex].getNumberOfAnalogCurrentOut();
    }

    public int getNumberOfIndyGPIO(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        return indyModules[moduleIndex].getNumberOfGPIO();
    }

    public int getNumberOfIndyModules() {
        // This is zero whenever module discovery failed.
        return indyModules.length;
    }

    public int getNumberOfVoltageInputs(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        return indyModules[moduleIndex].getNumberOfAnalogVIn();
    }

    public int getNumberOfVoltageOutputs(int moduleIndex) {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        return indyModules[moduleIndex].getNumberOfAnalogVOut();
    }

    public int getVoltageOutputMaximumCounts(int moduleIndex, int channel) {
        return MAX_V_DAC_COUNTS;
    }

    public IndyVoltageSample[] getVoltageOutputs(int moduleIndex)
            throws IOException {

        byte [] data;

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        // create the request
        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_ANALOG_V_OUT);
        byte [] payload = new byte[36];
        payload[0] = (byte)moduleIndex;
        request.setPayload(payload);

        // send the request
        synchronized(in) {
            synchronized(out) {
                sendMessage(request.toByteStream());
                data = getMessage(100);
            }
        }

        IndyGetVOutResponse response = new IndyGetVOutResponse(data);
        IndyVoltageSample [] outputs = response.getOutputs();
        return outputs;
    }

    public IndyCurrentSample[] sampleCurrentInputs(int moduleIndex)
            throws IOException {

        byte [] data;

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        // create the request
        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_SAMPLE_420_IN);
        byte [] payload = new byte[36];
        payload[0] = (byte)moduleIndex;
        request.setPayload(payload);

        // send the request
        synchronized(in) {
            synchronized(out) {
                sendMessage(request.toByteStream());
                data = getMessage(80);
            }
        }

        IndySample420Response response = new IndySample420Response(data);
        return response.getSamples();
    }

    public IndyVoltageSample[] sampleVoltageInputs(int moduleIndex)
            throws IOException {

        byte [] data;

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        // create the request
        DispatchProtocolMessage request = new DispatchProtocolMessage();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setMessageType(IndyProtocolMessages.GET_SAMPLE_V_IN);
        byte [] payload = new byte[36];
        payload[0] = (byte)moduleIndex;
        request.setPayload(payload);

        // put lock on buffers
        synchronized(in) {
            synchronized(out) {
                sendMessage(request.toByteStream());
                data = getMessage(164);
            }
        }

        IndySampleVResponse response = new IndySampleVResponse(data);
        IndyVoltageSample [] samples = response.getSamples();
        return samples;
    }

    public void setCurrentOutputCalibration4mA(int moduleIndex, int channel, int counts) throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        // A module reporting no current outputs rejects every channel, including 0.
        if ((channel < 0) || (channel >= getNumberOfCurrentOutputs(moduleIndex))) {
            throw new IllegalArgumentException("Invalid channel " + channel);
        }
        // Counts run from 0 to MAX_420_DAC_COUNTS inclusive, so 10000 is accepted and 10001 is
        // rejected.
        if ((counts < 0) || (counts > getCurrentOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at " + counts);
        }
        // check the 20 mA calibration
        int counts20mA = getCurrentOutputCalibration20mA(moduleIndex, channel);
        // The 4 mA counts must be strictly below the 20 mA counts. With 20 mA at 9000, a 4 mA
        // value of 9000 is rejected and 1800 is accepted.
        if (counts20mA <= counts) {
            throw new IllegalArgumentException("20mA setpoint must be higher than for 4mA.");
        }
        // create the request
        Indy420TxSetCalibration request = new Indy420TxSetCalibration();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setCountsAt4mA(counts);
        request.setCountsAt20mA(counts20mA);

        // set the calibration
        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setCurrentOutputCalibration20mA(int moduleIndex, int channel,
            int counts) throws IOException {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        if ((channel < 0) || (channel >= getNumberOfCurrentOutputs(moduleIndex))) {
            throw new IllegalArgumentException("Invalid channel " + channel);
        }
        if ((counts < 0) || (counts > getCurrentOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at " + counts);
        }
        // check the 4 mA calibration
        int counts4mA = getCurrentOutputCalibration4mA(moduleIndex, channel);
        if (counts4mA >= counts) {
            throw new IllegalArgumentException("4mA setpoint must be less than that for 20mA.");
        }
        // create the request
        Indy420TxSetCalibration request = new Indy420TxSetCalibration();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setCountsAt4mA(counts4mA);
        request.setCountsAt20mA(counts);

        // set the calibration
        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setCurrentOutputCounts(int moduleIndex, int channel, int counts)
            throws IOException
    {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        if ((counts < 0) || (counts > getCurrentOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at " + counts);
        }

        IndySet420TxCountsRequest request = new IndySet420TxCountsRequest();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setCounts(counts);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setCurrentOutputEnable(int moduleIndex, int channel,
            boolean enabled) throws IOException {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }

        Indy420TxSetEnable request = new Indy420TxSetEnable();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setEnabled(enabled);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setCurrentOutputMilliamps(int moduleIndex, int channel,
            float milliamps) throws IOException {

        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        // The accepted range is 4.0 to 20.0 mA, both ends included.
        if ((milliamps < 4.0f) || (milliamps > 20.0f)) {
            throw new IllegalArgumentException("Invalid current value " + milliamps);
        }

        IndySet420TxMilliampsRequest request = new IndySet420TxMilliampsRequest();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setMilliamps(milliamps);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setExcitationEnable(int moduleIndex, int channel, boolean enabled)
        throws IOException
    {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        
        IndyExcitationSetEnable request = new IndyExcitationSetEnable();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setEnabled(enabled);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setExcitationVoltage(int moduleIndex, int channel, float volts)
        throws IOException
    {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        
        IndyExcitationSetVoltage request = new IndyExcitationSetVoltage();
        
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setVoltage(volts);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setIndyGPIOConfiguration(int moduleIndex, int outputValueVector,
                                         int enableVector, int mask)
        throws IOException
    {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        
        IndyGPIOSetConfigRequest request = new IndyGPIOSetConfigRequest();
        
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setOutputValueVector(outputValueVector);
        request.setOutputEnableVector(enableVector);
        request.setMask(mask);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setIndyGPIOOutputValues(int moduleIndex, int valueVector, int mask)
        throws IOException
    {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        
        IndyGPIOSetValueRequest request = new IndyGPIOSetValueRequest();
        
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setOutputValueVector(valueVector);
        request.setMask(mask);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setVoltageOutputCounts(int moduleIndex, int channel, int counts)
            throws IOException {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        if ((channel < 0) || (channel >= indyModules[moduleIndex].getNumberOfAnalogVOut())) {
            throw new IllegalArgumentException("Invalid channel index " + channel);
        }
        // Counts run from 0 to 65535 inclusive. The channel above is checked against the cached
        // voltage output count.
        if ((counts < 0) || (counts > getVoltageOutputMaximumCounts(moduleIndex, channel))) {
            throw new IllegalArgumentException("Counts out of bounds at " + counts);
        }

        IndySetVOutCountsRequest request = new IndySetVOutCountsRequest();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setChannel(channel);
        request.setCounts(counts);

        // set the voltage
        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    public void setVoltageOutputVolts(int moduleIndex, int channel, float volts)
            throws IOException {
        if ((moduleIndex < 0) || (moduleIndex >= indyModules.length)) {
            throw new IllegalArgumentException("Invalid module index " + moduleIndex);
        }
        IndySetVOutVoltsRequest request = new IndySetVOutVoltsRequest();
        request.setTo(IndyProtocolMessages.INDY_DAEMON_ID);
        request.setModuleIndex(moduleIndex);
        request.setChannel(channel);
        request.setVolts(volts);

        synchronized(out) {
            sendMessage(request.toByteStream());
        }
    }

    /**
     * Provides a basic implementation of this class that communicates over the
     * network. It's up to the user of this class to ensure synchronization
     */
    public static class Network extends IndyImpl {

        private Socket socket;

        /**
         * Get a new instance
         * @param sock the socket for communication
         * @param inputBuffer a buffer shared by all clients
         * @param outputBuffer a buffer shared by all clients
         */
        public Network(Socket sock, byte [] inputBuffer, byte [] outputBuffer)
        {
            // The buffers double as lock objects, so clients that pass the same arrays are
            // serialized with each other.
            super(inputBuffer, outputBuffer, sock);
        }

        protected void setContext(Object context) {
            // A context that is not a Socket fails here with ClassCastException, inside the
            // constructor and before module discovery.
            socket = (Socket) context;
        }

        protected byte[] getMessage(int length) throws IOException {
            // Reads repeat until length bytes fill the shared in buffer from offset 0. The returned
            // array is a copy, not that same buffer.
            new DataInputStream(socket.getInputStream()).readFully(in, 0, length);
            byte [] retval = new byte[length];
            System.arraycopy(in, 0, retval, 0, length);
            return retval;
        }

        protected void sendMessage(byte[] message) throws IOException {
            // No framing is added on the network path, unlike the USB path; the message bytes go
            // out unchanged.
            socket.getOutputStream().write(message, 0, message.length);            
        }

    }

    /**
     * Provides an implementation of the IndyImpl class that communicates over
     * USB.
     */
    public static class USB extends IndyImpl {
        
        private USBInterface usb;

        // USB parameters
        private static final short DATA_OUT = 0x08;
        /**
         * In USB endpoint addresses, bit 0x80 marks the IN direction, so 0x81 reads from the
         * device and 0x08 writes to it.
         */
        private static final short LOW_SPEED_DATA_IN = 0x81;
        
        private static final short MAX_PACKET_SIZE = 100;
        /**
         * Both descriptors are static and shared by every USB instance.
         */
        private static USBEndpointDescriptor dataOutEndPoint =
            new USBEndpointDescriptor((byte)7, (byte)0x05, DATA_OUT,
                                      (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);
        private static USBEndpointDescriptor lowSpeedInEndPoint =
            new USBEndpointDescriptor((byte)7, (byte)0x05, LOW_SPEED_DATA_IN,
                    (byte)0x02, MAX_PACKET_SIZE, (byte)0x00);

        public USB(USBInterface usbInt) 
        {
            // usbInt is dereferenced for its buffers before the superclass constructor runs, so a
            // null argument fails with NullPointerException before any I/O.
            super(usbInt.getInputBuffer(), usbInt.getOutputBuffer(), usbInt);
        }
             
        protected void setContext(Object context) {
            usb = (USBInterface) context;
        }

        /**
         * Replies are assembled into a new array rather than returned in the shared in buffer,
         * because each bulk read reuses in from offset 0 and overwrites the previous chunk.
         */
        protected byte[] getMessage(int length) throws IOException
        {
            byte [] retval = new byte[length];
            int bytesCopied = 0;
                   
            // read in chunks of at most 64 bytes
            while (bytesCopied < length) {
                int bytesToRead;
                // Each chunk is at most MAX_PACKET_SIZE - 36 = 64 bytes. An 88-byte reply arrives
                // as 64 then 24 bytes, and a 164-byte reply as 64, 64 and 36. The in buffer must
                // hold at least 64 bytes.
                bytesToRead = Math.min(length - bytesCopied, MAX_PACKET_SIZE-36);
                usb.bulkIn(lowSpeedInEndPoint, in, bytesToRead);
                for (int i = 0; i < bytesToRead; i++) {
                    retval[bytesCopied] = in[i];
                    bytesCopied++;
                }
            }
    
            return retval;
        }

        protected void sendMessage(byte[] message) throws IOException 
        {
            // Each USB frame is a 0x10 byte, then the message length, then the message, so out
            // must hold message.length + 2 bytes. A 44-byte message goes out as 46 bytes with
            // out[1] = 44.
            out[0] = (byte)0x10;
            // The length occupies one byte, and the cast keeps only its low 8 bits, so a length of
            // 300 would be sent as 44.
            out[1] = (byte)message.length;
            for (int i = 0; i < message.length; i++)
            {
                out[i + 2] = message[i];
            }    
            // Callers hold the out lock around this call; the method itself takes no lock while it
            // fills out.
            usb.bulkOut(dataOutEndPoint, out, message.length + 2);
        }

    }

    /**
     * For GUI integration.
     */
    private static String __extern__ =
        "__extern__\n"+
        "getCurrentOutputCalibration4mA,(II)I\n"+
        "getCurrentOutputCalibration20mA,(II)I\n"+
        "getCurrentOutputEnables,(I)[Z\n"+
        "getCurrentOutputEnergized,(I)[Z\n"+
        "getCurrentOutputMaximumCounts,(II)I\n"+
        "getCurrentOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n"+
        "getExcitationEnable,(II)Z\n"+
        "getExcitationVoltage,(II)F\n"+     
        "getExcitationVoltageOptions,(II)[F\n"+
        "getFeatureGUIClassnames,()[Ljava/lang/String;\n"+
        "getIndyGPIOInputValues,(I)I\n"+
        "getIndyGPIOOutputValues,(I)I\n"+
        "getIndyGPIOOutputEnables,(I)I\n"+
        "getNumberOfCurrentInputs,(I)I\n"+
        "getNumberOfCurrentOutputs,(I)I\n"+
        "getNumberOfIndyGPIO,(I)I\n"+
        "getNumberOfIndyModules,()I\n"+
        "getNumberOfVoltageInputs,(I)I\n"+
        "getNumberOfVoltageOutputs,(I)I\n"+
        "getVoltageOutputMaximumCounts,(II)I\n"+
        "getVoltageOutputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n"+
        "sampleCurrentInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyCurrentSample;\n"+
        "sampleVoltageInputs,(I)[Lcom/ralvadex/omnidriver/features/indy/IndyVoltageSample;\n"+
        "setCurrentOutputCalibration4mA,(III)V\n"+
        "setCurrentOutputCalibration20mA,(III)V\n"+
        "setCurrentOutputCounts,(III)V\n"+
        "setCurrentOutputEnable,(IIZ)V\n"+
        "setCurrentOutputMilliamps,(IIF)V\n"+        
        "setExcitationEnable,(IIZ)V\n"+
        "setExcitationVoltage,(IIF)V\n"+ 
        "setIndyGPIOConfiguration,(IIII)V\n"+
        "setIndyGPIOOutputValues,(III)V\n"+
        "setVoltageOutputCounts,(III)V\n"+
        "setVoltageOutputVolts,(IIF)V\n"
        ;

}
