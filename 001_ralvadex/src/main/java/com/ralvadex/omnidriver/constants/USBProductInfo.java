package com.ralvadex.omnidriver.constants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The product table of the USB spectrometer models: for each model class, the vendor and product
 * id that its openSpectrometer opens. SpectrometerFactory tries the classes in the order of
 * products.values().
 */
public class USBProductInfo
{
	/** USB vendor id of the model. */
	public int vendorID;
	/** USB product id of the model. */
	public int productID;
	/** Fully qualified name of the model class. */
	public String className;

	/** The models, keyed by class name, in the order they are tried. */
	public static Map<String, USBProductInfo> products = new LinkedHashMap<String, USBProductInfo>();

	private static final String S = "com.ralvadex.omnidriver.spectrometer.";

	static
	{
		add(0x2457, 0x1002, S + "usb2000.USB2000");
		add(0x2457, 0x1004, S + "adc1000usb.ADC1000USB");
		add(0x2457, 0x100C, S + "nir.nir512.NIR512");
		add(0x2457, 0x1010, S + "nir.nir256.NIR256");
		add(0x2457, 0x1012, S + "hr4000.HR4000");
		add(0x2457, 0x1018, S + "qe65000.QE65000");
		add(0x2457, 0x101E, S + "usb2000plus.USB2000Plus");
		add(0x2457, 0x1022, S + "usb4000.USB4000");
		add(0x2457, 0x1026, S + "nirquest.nirquest512.NIRQuest512");
		add(0x2457, 0x1028, S + "nirquest.nirquest256.NIRQuest256");
		add(0x2457, 0x102A, S + "mayapro2000.MayaPro2000");
		add(0x2457, 0x1040, S + "torus.Torus");
		add(0x2457, 0x1046, S + "mayalsl.MayaLSL");
		add(0x2457, 0x104B, S + "flamenir.FlameNIR");
		add(0x2457, 0x104C, S + "flameur.FlameU");
		add(0x2457, 0x2000, S + "jaz.JazUSB");
		add(0x2457, 0x2001, S + "flamex.FlameXUSB");
		add(0x2457, 0x2003, S + "blazer.BlazeUSB");
		add(0x2457, 0x4000, S + "sts.STS");
		add(0x2457, 0x4004, S + "qepro.QEPro");
		add(0x2457, 0x5000, S + "ventana.Ventana");
		add(0x2457, 0x5001, S + "w1064m.W1064m");
		add(0x0999, 0x1000, S + "st.ST");
		add(0x0999, 0x1001, S + "sr2.SR2");
		add(0x0999, 0x1003, S + "hr2.HR2");
		add(0x0999, 0x1004, S + "hr4.HR4");
		add(0x099B, 0x1002, S + "sr4.SR4");
		add(0x184C, 0x0000, S + "mmsraman.ramanspectrometer.MMSRaman");
	}

	private USBProductInfo(int vendorID, int productID, String className)
	{
		this.vendorID = vendorID;
		this.productID = productID;
		this.className = className;
	}

	private static void add(int vendorID, int productID, String className)
	{
		products.put(className, new USBProductInfo(vendorID, productID, className));
	}
}
