/*
 * Reports firmware details of a spectrometer and notifies registered AcquisitionListeners around
 * upload operations. Each upload method pauses acquisitions on the registered listeners, prints a
 * message, waits one second and then resumes them, in that order. Listener registration and the
 * two notify loops are synchronized on this object, so a thread adding or removing a listener
 * waits while a notify loop is running. The firmware version query goes straight to the
 * Spectrometer given to the constructor.
 */
package com.ralvadex.omnidriver.features.version;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.interfaces.AcquisitionListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class VersionImpl extends AdvancedVersionImpl implements VersionGUIProvider
{
	protected String featurePath = "version.VersionPanel";

	private Spectrometer spectrometer;
	/**
	 * Created on the first add and never set back to null; because it is transient, Java
	 * serialization leaves it out.
	 */
	protected transient ArrayList acquisitionListenerList;

	public VersionImpl(USBInterface usbInt, Spectrometer spectrometer)
	{
		super(usbInt);
		this.spectrometer = spectrometer;
	}

	public boolean isAdvancedVersion()
	{
		// Tests the wrapped spectrometer, not this object, for the AdvancedVersion type.
		return spectrometer instanceof AdvancedVersion;
	}
	
	public String getFirmwareVersion() throws IOException
	{
		return spectrometer.getFirmwareVersion();
	}
	
	public void uploadFirmware(File file, long fileSize) throws IOException
	{
		// If a listener throws here, the IOException propagates and the resume loop below does not
		// run.
		this.fireAcquisitionListenerPauseSpectrometerAcquisitions(spectrometer);
		System.out.println("Uploading firmware. Please wait..."); 
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
			ie.printStackTrace(); 
		}
		
		this.fireAcquisitionListenerResumeSpectrometerAcquisitions(spectrometer);
	}
	
	public void uploadFPGA(File file, long fileSize) throws IOException
	{
		this.fireAcquisitionListenerPauseSpectrometerAcquisitions(spectrometer);
		System.out.println("Uploading FPGA. Please wait..."); 
		
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {
			ie.printStackTrace(); 
		}

		this.fireAcquisitionListenerResumeSpectrometerAcquisitions(spectrometer);
	}
	
	public String [] getFeatureGUIClassnames() {
		String classes [] = { panelPath + "." + featurePath };
		return classes;
	} 
	
	public synchronized void addAcquisitionListener(AcquisitionListener listener)
	{
		if (acquisitionListenerList == null) {
			acquisitionListenerList = new ArrayList(); 
		}
		// Duplicates are allowed: a listener added twice is paused and resumed twice, and one
		// remove call drops only its first entry.
		acquisitionListenerList.add(listener);
	}

	public synchronized void removeAcquisitionListener(AcquisitionListener listener) 
	{
		if (acquisitionListenerList != null) {
			acquisitionListenerList.remove(listener);
		}
	}

	protected synchronized void fireAcquisitionListenerPauseSpectrometerAcquisitions(Spectrometer event) throws IOException
	{
		if (acquisitionListenerList != null) {
			// Listeners run in the order they were added, each on the calling thread while this
			// object's lock is held.
			for (int i = 0; i < acquisitionListenerList.size(); i++) {
				AcquisitionListener listener = (AcquisitionListener) acquisitionListenerList.get(i);
				listener.pauseSpectrometerAcquisitions(event);
			}
		}
	}

	protected synchronized void fireAcquisitionListenerResumeSpectrometerAcquisitions(Spectrometer event) throws IOException
	{
		if (acquisitionListenerList != null) {
			for (int i = 0; i < acquisitionListenerList.size(); i++) {
				AcquisitionListener listener = (AcquisitionListener) acquisitionListenerList.get(i);
				listener.resumeSpectrometerAcquisitions(event);
			}
		}
	}
	private static String __extern__ =
		"__extern__\n" + 
		"<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n" +
		"isAdvancedVersion,()Z\n" +
		"getFirmwareVersion,()Ljava/lang/String;\n" +
		"uploadFirmware,(Ljava/io/File;J)V\n" +
		"uploadFPGA,(Ljava/io/File;J)V\n" +
		"getFeatureGUIClassnames,()[Ljava/lang/String;\n" +
		"addAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\n" +
		"removeAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\n";
}
