package com.ralvadex.spectralprocessing;

/**
 *  Generic structure which will identify a constructed nodegraph
 * (special spectrum) by a serial number.
 *
 * @see SpectrumCertificate
 * 
 */
public class NodeGraphCertificate
{
	/**
	 * Shared by every certificate; it is only read and incremented while holding lock.
	 */
	private static int totalNodeGraphCertificates = 0;
	private static Object lock = new Object();
	
	private int serialNumber = 0;
	
	/**
	 * Creates a new NodeGraphCertificate with an internal serial number if
	 * non-transient.
	 *
	 * @param isTransient 	transient or permanent. If transient, the node 
     * has a serial ID of 0
	 */
	public NodeGraphCertificate(boolean isTransient) {
		// Transient certificates keep serial 0. The counter also starts at 0, so the first
		// permanent certificate shares serial 0 with them and compares equal to them.
		if(false == isTransient) {
			synchronized(lock) {
				// The lock makes the read and increment one step, so two threads never get the
				// same serial.
				serialNumber = totalNodeGraphCertificates++;
			}
		}
	}
	
	/**
	 * Equality depends on the serial alone.
	 */
	public boolean equals(Object o) {
		if(o instanceof NodeGraphCertificate) {
			NodeGraphCertificate otherCertificate = (NodeGraphCertificate)o;
			if(serialNumber == otherCertificate.serialNumber) {
				return true;
			}
		}
		return false;
	}
}
