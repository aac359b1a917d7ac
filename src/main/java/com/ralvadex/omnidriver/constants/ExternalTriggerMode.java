/*
 * Wraps one integer trigger-mode code and turns it into localized text, while also offering the
 * mode codes as constants and through instance getters. External-trigger codes run from 0x00 to
 * 0x04 and self-trigger codes from 0x80 to 0x83. toString switches on the stored code to pick a
 * resource key and reads that key from the com/ralvadex/omnidriver/constants/Bundle resource
 * bundle, falling back to an unknown key for any other value.
 */
package com.ralvadex.omnidriver.constants;

import java.util.ResourceBundle;

public class ExternalTriggerMode 
{
	//--------------------------------------------------------------------------------------------
	// modes with external trigger
	//
	public static final int EXTERNAL_TRIGGER_NORMAL = 0x00;
	public static final int EXTERNAL_TRIGGER_SOFTWARE = 0x01;
	public static final int EXTERNAL_TRIGGER_SYNCHRONIZATION = 0x02;
	public static final int EXTERNAL_TRIGGER_HARDWARE = 0x03;
	public static final int TRIGGER_SINGLE_SHOT = 0x04;
	
	//--------------------------------------------------------------------------------------------
	// modes without external trigger
	//
	public static final int SELF_TRIGGER_NORMAL = 0x80; 
	/**
	 * Each self-trigger code is the matching external code with bit 0x80 set, e.g. 0x80 | 0x03 =
	 * 0x83 for hardware; single shot has no self-trigger counterpart.
	 */
	public static final int SELF_TRIGGER_SOFTWARE = 0x81;
	public static final int SELF_TRIGGER_SYNCHRONIZATION = 0x82;
	public static final int SELF_TRIGGER_HARDWARE = 0x83;
	
	/**
	 * Holds whatever code the constructor received; it is not checked against the constants, so
	 * any int is accepted.
	 */
	private int externalTriggerMode;
	
	public ExternalTriggerMode( int mode )
	{
		externalTriggerMode = mode;
	}
	
	public int getExternalTriggerMode()
	{
		return externalTriggerMode;
	}
	
	/**
	 * These getters return the static constants whatever mode is stored, so the codes can be read
	 * through an instance.
	 */
	public int getExternalTriggerNormal()
	{
		return( EXTERNAL_TRIGGER_NORMAL );
	}
	
	public int getExternalTriggerSoftware()
	{
		return( EXTERNAL_TRIGGER_SOFTWARE );
	}
	
	public int getExternalTriggerSynchronization()
	{
		return( EXTERNAL_TRIGGER_SYNCHRONIZATION );
	}
	
	public int getExternalTriggerHardware()
	{
		return( EXTERNAL_TRIGGER_HARDWARE );
	}
	
	public int getTriggerInternalSingleShot()
	{
		return( TRIGGER_SINGLE_SHOT );
	}
	
	public int getSelfTriggerNormal()
	{
		return( SELF_TRIGGER_NORMAL );
	}
	
	public int getSelfTriggerSoftware()
	{
		return( SELF_TRIGGER_SOFTWARE );
	}
	
	public int getSelfTriggerSynchronization()
	{
		return( SELF_TRIGGER_SYNCHRONIZATION );
	}
	
	public int getSelfTriggerHardware()
	{
		return( SELF_TRIGGER_HARDWARE );
	}
	
	/**
	 * Each case loads the bundle again through ResourceBundle.getBundle for the default locale; a
	 * missing bundle or key throws MissingResourceException instead of returning text.
	 */
	public String toString()
	{
		switch ( externalTriggerMode )
		{
			case EXTERNAL_TRIGGER_NORMAL :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_external_normal" );

			case EXTERNAL_TRIGGER_SOFTWARE :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_external_software" );
				
			case EXTERNAL_TRIGGER_SYNCHRONIZATION :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_external_synchronization" );

			case EXTERNAL_TRIGGER_HARDWARE :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_external_hardware" );
				
			case TRIGGER_SINGLE_SHOT: 
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_single_shot" );
				
			case SELF_TRIGGER_NORMAL :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_self_normal" );
				
			case SELF_TRIGGER_SOFTWARE :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_self_software" );
				
			case SELF_TRIGGER_SYNCHRONIZATION :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_self_synchronization" );
				
			case SELF_TRIGGER_HARDWARE :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_self_external_hardware" );

			// Any code outside the nine constants, e.g. 0x05 or 0x84, maps to the unknown text.
			default :
				return ResourceBundle.getBundle( "com/ralvadex/omnidriver/constants/Bundle" ).getString( "TXT_unknown" );
		}
	}

	/**
	 * Lists the constructor and each public method with its JVM type descriptor, e.g. (I)V for the
	 * int constructor.
	 */
	private static String __extern__ = 
		"__extern__\n" +
		"<init>,(I)V\n" +
		"getExternalTriggerMode,()I\n" +
		"getExternalTriggerNormal,()I\n" +
		"getExternalTriggerSoftware,()I\n" +
		"getExternalTriggerSynchronization,()I\n" +
		"getExternalTriggerHardware,()I\n" +
		"getTriggerInternalSingleShot,()I\n" +
		"getSelfTriggerNormal,()I\n" +
		"getSelfTriggerSoftware,()I\n" +
		"getSelfTriggerSynchronization,()I\n" +
		"getSelfTriggerHardware,()I\n" +
		"toString,()Ljava/lang/String;\n";
}
