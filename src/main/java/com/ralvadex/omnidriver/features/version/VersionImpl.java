package com.ralvadex.omnidriver.features.version;

import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersion;
import com.ralvadex.omnidriver.features.advancedversion.AdvancedVersionImpl;
import com.ralvadex.omnidriver.interfaces.AcquisitionListener;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.Spectrometer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This is a special simulation to mimic a firmware/FPGA upload
 * in the absence of a Spectrometer's ability to upload.
 */

public class VersionImpl extends AdvancedVersionImpl implements VersionGUIProvider {


	/**
	 * Joined to panelPath with a dot in getFeatureGUIClassnames, so it is relative to panelPath.
	 */
	protected String featurePath = "version.VersionPanel";
	private Spectrometer spectrometer;
	
	public VersionImpl(USBInterface usbInt, Spectrometer spectrometer) {
		super(usbInt);
		this.spectrometer = spectrometer;
	}

	/**
	 * @return true if the spectrometer instance is an AdvancedVersion
	 */

	public boolean isAdvancedVersion() {
		// Tests the spectrometer passed to the constructor, not this feature object.
		return spectrometer instanceof AdvancedVersion;
	}

	public String getFirmwareVersion() throws IOException {
		return spectrometer.getFirmwareVersion();
	}

	/**
	 * Pauses spectrometer acquisitions. Resumes functions when upload complete.
	 * @param file firmware file to upload
	 * @param fileSize length of file to upload
	 */

	public void uploadFirmware(File file, long fileSize) throws IOException {
		 // Listeners are paused before the one-second simulated upload and resumed after it. An
		 // IOException from a pause listener propagates before the wait, so the resume is not
		 // reached.
		 fireAcquisitionListenerPauseSpectrometerAcquisitions(spectrometer);

		 // An interrupt during the wait is printed and swallowed, so the resume below still runs.
		 System.out.println("Uploading firmware. Please wait...");
		 //simulate upload
		 try { Thread.sleep(1000); } catch (InterruptedException ie) { ie.printStackTrace(); }

		 fireAcquisitionListenerResumeSpectrometerAcquisitions(spectrometer);

	}

	/**
	* Pauses spectrometer acquisitions. Resumes functions when upload complete.
	* @param file FPGA file to upload.
	* @param fileSize length of file to upload.
	*/

	public void uploadFPGA(File file, long fileSize) throws IOException {

		fireAcquisitionListenerPauseSpectrometerAcquisitions(spectrometer);

		System.out.println("Uploading FPGA. Please wait...");
		//simulate upload
		try { Thread.sleep(1000); } catch (InterruptedException ie) { ie.printStackTrace(); }

		fireAcquisitionListenerResumeSpectrometerAcquisitions(spectrometer);

	}

	/**
	 * @return fully-qualified path to GUI panel
	 */

	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + "." + featurePath };
	}


	//acquisition listener list
	protected transient ArrayList acquisitionListenerList;

	/**
	 * The list is created on the first add. Because it is transient, it is null after
	 * deserialization, and every method treats null as no listeners.
	 */
	public synchronized void addAcquisitionListener(AcquisitionListener listener) {
		if (acquisitionListenerList == null) {
			acquisitionListenerList = new ArrayList();
		}
		acquisitionListenerList.add(listener);
	}

	/**
	 * ArrayList.remove drops only the first equal entry, so a listener added twice needs two
	 * removals.
	 */
	public synchronized void removeAcquisitionListener(AcquisitionListener listener) {
		if (acquisitionListenerList != null) {
			acquisitionListenerList.remove(listener);
		}
	}

	/**
	 * For each spectrometer, pauses all of its acquisitions in the special case of
	 * firmware/FPGA upload.
	 * For use by drivers and the OmniDriver application only. Not intended for use by customers.
	 * @param event spectrometer to pause.
	 */

	protected synchronized void fireAcquisitionListenerPauseSpectrometerAcquisitions(Spectrometer event) throws IOException {
		// Synchronized with add and remove, so the list cannot change during the loop. A listener
		// that throws stops the loop, and later listeners are not paused.
		if (acquisitionListenerList != null) {
			for (int i = 0; i < acquisitionListenerList.size(); i++) {
				AcquisitionListener al = (AcquisitionListener)acquisitionListenerList.get(i);
				al.pauseSpectrometerAcquisitions(event);
			}
		}
	}

	/**
	 * For each spectrometer, resumes all of its acquisitions when responding to
	 * firmware upload/FPGA upload.
	 * @param event spectrometer to resume
	 */

	protected synchronized void fireAcquisitionListenerResumeSpectrometerAcquisitions(Spectrometer event) throws IOException {
		// Same order and locking as the pause loop. A throwing listener leaves later ones
		// unresumed.
		if (acquisitionListenerList != null) {
			for (int i = 0; i < acquisitionListenerList.size(); i++) {
				AcquisitionListener al = (AcquisitionListener)acquisitionListenerList.get(i);
				al.resumeSpectrometerAcquisitions(event);
			}
		}
	}

	/**
	 * Each line pairs a member name with its JVM type descriptor. For example, (Ljava/io/File;J)V
	 * takes a File and a long and returns void.
	 */
	private static String __extern__ =
				"__extern__\n"
			+   "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"
			+	"isAdvancedVersion,()Z\n"
			+	"getFirmwareVersion,()Ljava/lang/String;\n"
			+	"uploadFirmware,(Ljava/io/File;J)V\n"
			+	"uploadFPGA,(Ljava/io/File;J)V\n"
			+	"getFeatureGUIClassnames,()[Ljava/lang/String;\n"
			+	"addAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\n"
			+	"removeAcquisitionListener,(Lcom/ralvadex/omnidriver/interfaces/AcquisitionListener;)V\n"
			;

}
