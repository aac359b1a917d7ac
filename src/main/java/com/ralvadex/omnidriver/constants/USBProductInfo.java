package com.ralvadex.omnidriver.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The product table of the USB spectrometer models, one entry per model class (each model's
 * openSpectrometer names its own vendor and product id). SpectrometerFactory tries the classes
 * in the order of products.values().
 */
public class USBProductInfo
{
	/** Fully qualified name of the model class. */
	public String className;

	/** The models, keyed by class name, in the order they are tried. */
	public static Map<String, USBProductInfo> products = new LinkedHashMap<String, USBProductInfo>();

	private static final String S = "com.ralvadex.omnidriver.spectrometer.";

	static
	{
		add(S + "usb2000.USB2000");
		add(S + "adc1000usb.ADC1000USB");
		add(S + "nir.nir512.NIR512");
		add(S + "nir.nir256.NIR256");
		add(S + "hr4000.HR4000");
		add(S + "qe65000.QE65000");
		add(S + "usb2000plus.USB2000Plus");
		add(S + "usb4000.USB4000");
		add(S + "nirquest.nirquest512.NIRQuest512");
		add(S + "nirquest.nirquest256.NIRQuest256");
		add(S + "mayapro2000.MayaPro2000");
		add(S + "torus.Torus");
		add(S + "mayalsl.MayaLSL");
		add(S + "flamenir.FlameNIR");
		add(S + "flameur.FlameU");
		add(S + "jaz.JazUSB");
		add(S + "flamex.FlameXUSB");
		add(S + "blazer.BlazeUSB");
		add(S + "sts.STS");
		add(S + "qepro.QEPro");
		add(S + "ventana.Ventana");
		add(S + "w1064m.W1064m");
		add(S + "st.ST");
		add(S + "sr2.SR2");
		add(S + "hr2.HR2");
		add(S + "hr4.HR4");
		add(S + "sr4.SR4");
		add(S + "mmsraman.ramanspectrometer.MMSRaman");
	}

	private USBProductInfo(String className)
	{
		this.className = className;
	}

	private static void add(String className)
	{
		products.put(className, new USBProductInfo(className));
	}
}
