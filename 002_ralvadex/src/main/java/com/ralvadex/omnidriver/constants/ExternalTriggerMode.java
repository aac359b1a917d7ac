/*
 * Wraps one integer trigger-mode code and turns it into a localized label through toString, which
 * reads the resource bundle at com/ralvadex/omnidriver/constants/Bundle. The static constants are
 * the recognized codes, and the instance getters hand the same constants back. The stored mode is
 * the only state and never changes after construction.
 */
package com.ralvadex.omnidriver.constants;

import java.util.ResourceBundle;

public class ExternalTriggerMode
{
	public static final int EXTERNAL_TRIGGER_NORMAL = 0;
	public static final int EXTERNAL_TRIGGER_SOFTWARE = 1;
	public static final int EXTERNAL_TRIGGER_SYNCHRONIZATION = 2;
	public static final int EXTERNAL_TRIGGER_HARDWARE = 3;
	public static final int TRIGGER_SINGLE_SHOT       = 4;
	/**
	 * The self-trigger codes are the external codes 0 to 3 with bit 0x80 added, for example 3 +
	 * 128 = 131. Single shot (4) has no self-trigger counterpart.
	 */
	public static final int SELF_TRIGGER_NORMAL = 128;
	public static final int SELF_TRIGGER_SOFTWARE = 129;
	public static final int SELF_TRIGGER_SYNCHRONIZATION = 130;
	public static final int SELF_TRIGGER_HARDWARE = 131;
	/**
	 * Stored exactly as passed; the constructor does no range check, so any int is accepted, and
	 * an unlisted value is only noticed when toString falls to its default case.
	 */
	private int externalTriggerMode;
	
	public ExternalTriggerMode(int mode)
	{
		externalTriggerMode = mode;
	}
	
	public int getExternalTriggerMode()
	{
		return externalTriggerMode;
	}
	
	/**
	 * The getters from here on return the static constants unchanged, so code holding an instance
	 * can read the codes without naming the class.
	 */
	public int getExternalTriggerNormal()
	{
		return EXTERNAL_TRIGGER_NORMAL;
	}
	
	public int getExternalTriggerSoftware()
	{
		return EXTERNAL_TRIGGER_SOFTWARE;
	}
	
	public int getExternalTriggerSynchronization()
	{
		return EXTERNAL_TRIGGER_SYNCHRONIZATION;
	}
	
	public int getExternalTriggerHardware()
	{
		return EXTERNAL_TRIGGER_HARDWARE;
	}
	
	public int getTriggerInternalSingleShot()
	{
		return TRIGGER_SINGLE_SHOT;
	}
	
	public int getSelfTriggerNormal()
	{
		return SELF_TRIGGER_NORMAL;
	}
	
	public int getSelfTriggerSoftware()
	{
		return SELF_TRIGGER_SOFTWARE;
	}
	
	public int getSelfTriggerSynchronization()
	{
		return SELF_TRIGGER_SYNCHRONIZATION;
	}
	
	public int getSelfTriggerHardware()
	{
		return SELF_TRIGGER_HARDWARE;
	}
	
	/**
	 * Looks the bundle up again in each case and returns the string for the key matched to the
	 * stored code. A value outside the nine constants, such as 5 or 132, takes the default branch
	 * and gets the TXT_unknown text. A key absent from the bundle makes getString throw
	 * MissingResourceException rather than return null.
	 */
	public String toString()
	{
		String temp = null;
		
		switch (externalTriggerMode)
		{
			case EXTERNAL_TRIGGER_NORMAL:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_external_normal");
				break;
			case EXTERNAL_TRIGGER_SOFTWARE:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_external_software");
				break;
			case EXTERNAL_TRIGGER_SYNCHRONIZATION:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_external_synchronization");
				break;
			case EXTERNAL_TRIGGER_HARDWARE:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_external_hardware");
				break;
			case TRIGGER_SINGLE_SHOT:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_single_shot");
				break;
			case SELF_TRIGGER_NORMAL:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_self_normal");
				break;
			case SELF_TRIGGER_SOFTWARE:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_self_software");
				break;
			case SELF_TRIGGER_SYNCHRONIZATION:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_self_synchronization");
				break;
			case SELF_TRIGGER_HARDWARE:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_self_external_hardware");
				break;
			default:
				temp = ResourceBundle.getBundle("com/ralvadex/omnidriver/constants/Bundle").getString("TXT_unknown");
				break;
				
		}
		
		return temp;
	}//end toString
}
