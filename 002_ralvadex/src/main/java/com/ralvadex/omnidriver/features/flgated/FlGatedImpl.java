package com.ralvadex.omnidriver.features.flgated;

import com.ralvadex.omnidriver.features.USBFeature;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.omnidriver.spectrometer.usb2000.USB2000;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.ArrayList;

public class FlGatedImpl extends USBFeature implements FlGatedGUIProvider {

	/**
	 * Full classname of the GUI component.
	 */
	protected String featurePath = "flgated.FlGatedPanel";

	private final int GATE_MIN = 3;
	private final int GATE_MAX = 511;
	private final int GATE_STEP = 1;
	
	USB2000 spectrometer;

	private transient ArrayList gateDelayListenerList;

	public FlGatedImpl(USBInterface usbInt, USB2000 spectrometer) throws IOException {
		super(usbInt);
		this.spectrometer = spectrometer;
	}

	/**
	 * @return increment between succesive gate delays
	 */
	public int getGateIncrement() {
		return GATE_STEP;
	}

	/**
	 * @return max value of gate delay the gate delay counter
	 */
	public int getGateMaximum() {
		return GATE_MAX;
	}

	/**
	 * @return minimum value of gate delay the gate delay counter
	 */
	public int getGateMinimum() {
		return GATE_MIN;
	}

	/**
	 * Set the gate delay value
	 * 
	 * @param freq
	 *            generating signale
	 * @throws IOException
	 */
	public void setGateFrequency(int freq) throws IOException {
		// Values below 3 or above 511 are clamped rather than rejected; listeners receive the
		// clamped value.
		synchronized (out) {
			if (freq < GATE_MIN) {
				freq = GATE_MIN;
			}
			if (freq > GATE_MAX) {
				freq = GATE_MAX;
			}
			// Command 0x0E, then the value low byte first; 300 sends 0x2C then 0x01.
			out[0] = (byte) 0x0E;
			out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(freq));
			out[2] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(freq));
			usb.bulkOut(spectrometer.getEndpoint(0), out, 3);
		}
		// Listeners are notified after the out lock is released.
		fireGateDelayListener(freq);
	}

	/**
	 * Return the current gate divisor value
	 */
	public int getGateFrequency() {
		// Reads the value from the spectrometer, not from anything stored in this feature.
		return spectrometer.getGateFrequency();
	}

	// Register the provided divisor listener in this feature
	public synchronized void addGateDelayListener(GateDelayListener listener) {
		// The list is created on first registration; removing before any add does nothing.
		if (gateDelayListenerList == null) {
			gateDelayListenerList = new ArrayList();
		}
		gateDelayListenerList.add(listener);
	}

	// Unregister the provided divisor listener in this feature
	public synchronized void removeGateDelayListener(GateDelayListener listener) {
		if (gateDelayListenerList == null) {
			return;
		}
		gateDelayListenerList.remove(listener);
	}

	// Fire the event to listeners
	private void fireGateDelayListener(int event) {
		ArrayList list;
		synchronized (this) {
			if (gateDelayListenerList == null) {
				return;
			}
			// A copy is iterated outside the lock, so listeners may add or remove themselves
			// during notification without affecting this loop.
			list = (ArrayList) gateDelayListenerList.clone();
		}

		for (int i = 0; i < list.size(); i++) {
			((GateDelayListener) list.get(i)).gateDelayValueChanged(event);
		}
	}

	/**
	 * Get the Java GUI panel associated with this feature
	 */
	public String[] getFeatureGUIClassnames() {
		return new String[] { panelPath + "." + featurePath };
	}
}
