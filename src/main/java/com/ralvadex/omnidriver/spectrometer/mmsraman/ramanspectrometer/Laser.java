package com.ralvadex.omnidriver.spectrometer.mmsraman.ramanspectrometer;

import com.ralvadex.omnidriver.spectrometer.Spectrometer;
import com.ralvadex.omnidriver.spectrometer.SpectrometerChannel;

/**
 * State of one laser of a spectrometer. This class reads nothing from the device: the status flags
 * change only through their setters and start out false.
 */
public class Laser {
    /**
     * Data members
     */
    protected Spectrometer spectrometer;
    /**
     * Set once by the constructor. There is no setter.
     */
    protected int laserIndex;
    private float laserWavelength;
    private boolean remoteEnabled;
    private boolean safetyKeyOn;
    private boolean laserPresent;
    private boolean laserFault;
    private boolean laserTemperatureLock;
    private boolean laserPowered;

    /**
     * Constructor that saves the parent spectrometer.
     * @param spectrometer The parent spectrometer.
     */
    public Laser(Spectrometer spectrometer,int laserIndex) {
        this.spectrometer=spectrometer;
        this.laserIndex=laserIndex;
    }
    
    public int getLaserIndex(){
        return laserIndex;
    }

    /**
     * Returns true if the laser is remotable. *
     */
   public boolean isRemoteEnabled() {
        return remoteEnabled;
    }

    /**
     * Sets true if the laser remotable. *
     * @param remoteEnabled
     */
    public void setRemoteEnabled(boolean remoteEnabled) {
        this.remoteEnabled = remoteEnabled;
    }

    /**
     * Gets the wavelength of the laser.
     * @return Laser wavelength
     */
    public float getLaserWavelength() {
        return laserWavelength;
    }

    /**
     * Sets the laser wavelength and updates the coefficients of the given channel.
     *
     * @param laserWavelength nanometer wavelength
     * @param channelIndex index of the channel to update
     */
    public void setLaserWavelength(float laserWavelength, int channelIndex) {
        // The wavelength is stored before any channel is touched, so it stays set even if the
        // refresh below is skipped or throws. channelIndex must lie within the channel array.
        this.laserWavelength = laserWavelength;
        // Update the coefficients
        if ((spectrometer.getChannels()!=null)&&(spectrometer.getChannels().length>0)&&(spectrometer.getChannels()[channelIndex].getSpectrometerChannelInfo() != null)) {
            // Re-applies the channel's current coefficients to its channel info. The coefficients
            // themselves are left unchanged. A null or still empty channel array (the spectrometer
            // reads its lasers before it creates its channels) or a missing channel info skips
            // this step.
            spectrometer.getChannels()[channelIndex].setSpectrometerChannelInfoCoefficients(spectrometer.getChannels()[channelIndex].getCoefficients());
        }
    }

    /**
     * Sets the laser wavelength and updates the coefficients of all channels.
     */
    public void setLaserWavelengthForAllChannels(float laserWavelength) {
        // The wavelength is stored first. Null channel entries and channels without channel info
        // are skipped, and every other channel gets its coefficients re-applied to its channel
        // info.
        this.laserWavelength = laserWavelength;
        SpectrometerChannel channels[] = spectrometer.getChannels();
        for (int i = 0; (channels != null) && (i < channels.length); i++) {
            SpectrometerChannel channel = channels[i];
            if ((channel != null) && (channel.getSpectrometerChannelInfo() != null)) {
                channel.setSpectrometerChannelInfoCoefficients(channel.getCoefficients());
            }
        }
    }

    /**
     * Returns true is saftey key is on. *
     */
    public boolean isSafetyKeyOn() {
        return safetyKeyOn;
    }

    /**
     * Sets true if saftey key is on. *
     * @param safetyKeyOn
     */
    public void setSafetyKeyOn(boolean safetyKeyOn) {
        this.safetyKeyOn = safetyKeyOn;
    }

    /**
     * Returns true is laser is present. *
     */
    public boolean isLaserPresent() {
        return laserPresent;
    }

    /**
     * Sets true if laser is present. *
     * @param laserPresent
     */
    public void setLaserPresent(boolean laserPresent) {
        this.laserPresent = laserPresent;
    }

    /**
     * Returns true if the laser fault alarm is on. *
     */
    public boolean isLaserFault() {
        return laserFault;
    }

    /**
     * Sets true if the laser fault alarm is on. *
     * @param laserFault
     */
    public void setLaserFault(boolean laserFault) {
        this.laserFault = laserFault;
    }

    /**
     * Returns true if the laser is temperature locked. *
     */
    public boolean isLaserTemperatureLock() {
        return laserTemperatureLock;
    }

    /**
     * Sets true if the laser is temperature locked. *
     * @param laserTemperatureLock
     */
    public void setLaserTemperatureLock(boolean laserTemperatureLock) {
        this.laserTemperatureLock = laserTemperatureLock;
    }

    /**
     * Returns true is the laser is powered. *
     */
    public boolean isLaserPowered() {
        return laserPowered;
    }

    /**
     * Sets true if the laser is powered. *
     * @param laserPowered
     */
    public void setLaserPowered(boolean laserPowered) {
        this.laserPowered = laserPowered;
    }
    
    /**
     * Returns a string representation of this laser.
     * @return A String.
     */
    public String toString() {
	// Starts with a newline and puts each field on its own tab-indented line.
	String s = "\nLaser:";
	s += "\n\tLaser Index: " + this.laserIndex;
	s += "\n\tLaser Wavelength: " + this.laserWavelength;
	s += "\n\tRemote Enabled: " + this.remoteEnabled;
	s += "\n\tSaftey Key On: " + this.safetyKeyOn;
	s += "\n\tLaser Present: " + this.laserPresent;
	s += "\n\tLaser Fault: " + this.laserFault;
	s += "\n\tLaser Temperature Lock: " + this.laserTemperatureLock;
	s += "\n\tLaser Powered: " + this.laserPowered;
	return s;
    }



    static private String __extern__ = """
	__extern__
	<init>,(Lcom/oceanoptics/omnidriver/spectrometer/Spectrometer;I)V
	getLaserIndex,()I
	isRemoteEnabled,()Z
	setRemoteEnabled,(Z)V
	getLaserWavelength,()F
	setLaserWavelength,(FI)V
	setLaserWavelengthForAllChannels,(F)V
	isSafetyKeyOn,()Z
	setSafetyKeyOn,(Z)V
	isLaserPresent,()Z
	setLaserPresent,(Z)V
	isLaserFault,()Z
	setLaserFault,(Z)V
	isLaserTemperatureLock,()Z
	setLaserTemperatureLock,(Z)V
	isLaserPowered,()Z
	setLaserPowered,(Z)V
	toString,()Ljava/lang/String;
	""";
}
