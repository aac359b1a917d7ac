/*
 * Finds attached spectrometers and returns them as Spectrometer arrays. The product table from
 * USBProductInfo is copied into a static array when the class loads, and every discovery method
 * walks that array. getAllSpectrometers probes USB by vendor and product ID and then picks a
 * driver class by the end of each product's class name. getAllUnclaimedSpectrometers and
 * getAllSpectrometersLinux64 instead keep creating driver objects until one fails to return a
 * serial number. A static 64-slot port table is shared only by the synchronized methods whose
 * names end in NOT_USED_YET.
 */
package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.constants.USBProductInfo;
import com.ralvadex.omnidriver.features.USBImpl;
import com.ralvadex.omnidriver.spectrometer.blazer.BlazeUSB;
import com.ralvadex.omnidriver.spectrometer.flamenir.FlameNIR;
import com.ralvadex.omnidriver.spectrometer.flameur.FlameU;
import com.ralvadex.omnidriver.spectrometer.flamex.FlameXUSB;
import com.ralvadex.omnidriver.spectrometer.hr2.HR2;
import com.ralvadex.omnidriver.spectrometer.hr4.HR4;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;
import com.ralvadex.omnidriver.spectrometer.mayalsl.MayaLSL;
import com.ralvadex.omnidriver.spectrometer.mayapro2000.MayaPro2000;
import com.ralvadex.omnidriver.spectrometer.nir.nir256.NIR256;
import com.ralvadex.omnidriver.spectrometer.nir.nir512.NIR512;
import com.ralvadex.omnidriver.spectrometer.nirquest.nirquest256.NIRQuest256;
import com.ralvadex.omnidriver.spectrometer.nirquest.nirquest512.NIRQuest512;
import com.ralvadex.omnidriver.spectrometer.qe65000.QE65000;
import com.ralvadex.omnidriver.spectrometer.qepro.QEPro;
import com.ralvadex.omnidriver.spectrometer.sr2.SR2;
import com.ralvadex.omnidriver.spectrometer.sr4.SR4;
import com.ralvadex.omnidriver.spectrometer.st.ST;
import com.ralvadex.omnidriver.spectrometer.sts.FluxData;
import com.ralvadex.omnidriver.spectrometer.sts.STS;
import com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus;
import com.ralvadex.omnidriver.spectrometer.usb4000.USB4000;
import com.ralvadex.uniusb.USB;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

public class SpectrometerFactory
{
    static USBProductInfo[] products = new USBProductInfo[0];

    static {
        // The order in which products are probed is whatever order this collection yields. The
        // empty array set at the field declaration is replaced here because this block runs after
        // that initializer.
        Collection<USBProductInfo> lst = USBProductInfo.products.values();
        SpectrometerFactory.products = lst.toArray(new USBProductInfo[0]);
    }

    /**
     * Holds only static methods, so no instances are created.
     */
    private SpectrometerFactory()
    {
    }

    /**
     * Each slot index is also passed to openDevice as the device index during discovery. Every
     * slot is filled by the block below, so later code never meets a null slot, only a slot marked
     * not present.
     */
    private static USBLogicalPortStatus portStatusArray[] = new USBLogicalPortStatus[64];
    static {
        for (int i=0; i<portStatusArray.length; i++)
            portStatusArray[i] = new USBLogicalPortStatus();
    }

    /**
     * Returns without touching the port table.
     */
    public static synchronized void closeSpectrometer(Spectrometer s)
    {
    }

    /**
     * Compares by identity (==), not equals, and clears only the first present slot holding this
     * exact object.
     */
    public static synchronized void closeSpectrometer_NOT_USED_YET(Spectrometer s)
    {
        for (int i=0; i<portStatusArray.length; i++)
        {
            if (portStatusArray[i].isDevicePresent())
            {
                if (portStatusArray[i].getSpectrometer() == s)
                {
                    portStatusArray[i].setDeviceNotPresent();
                    break;
                }
            }
        }
    }

    /**
     * Works in three passes over the port table: drop slots whose device stops answering, probe
     * each empty slot, then collect the present slots in slot order.
     */
    public static synchronized Spectrometer[] getAllAttachedSpectrometers_NOT_USED_YET()
    {
        //clear any Spectrometers out of portStatusArray which have been detached.
        //otherwise their objects will keep building up when they are plugged in and out.
        for (int i=0; i<portStatusArray.length; i++)
        {
            if (portStatusArray[i].isDevicePresent())
            {
                try
                {
                    // The serial number is read only as a liveness check; an IOException marks the
                    // slot free, so a replugged device gets a fresh object instead of piling up.
                    portStatusArray[i].getSpectrometer().getSerialNumber();
                }
                catch (IOException ex)
                {
                    portStatusArray[i].setDeviceNotPresent();
                }
            }
        }
        
        //for any slot in portStatusArray which has device that is not present, add a Spectrometer object
        for (int i=0; i<portStatusArray.length; i++)
        {
            if (!portStatusArray[i].isDevicePresent())
            {
                for (int prodInx = 0; prodInx < products.length; prodInx++)
                {
                    Class clazz = null;

                    try
                    {
                        // Products whose driver class cannot be loaded are skipped rather than
                        // failing the whole scan.
                        clazz = Class.forName(products[prodInx].className);
                    }
                    catch (ClassNotFoundException ex)
                    {
                        continue;
                    }

                    // Only the USB2000Plus class passes this test; every other product is skipped
                    // for every slot.
                    if (clazz.getName().compareToIgnoreCase("com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus") != 0)
                        continue;
                    // An IOException, InstantiationException or IllegalAccessException anywhere in
                    // this block is swallowed, and the next product is tried for the same slot.
                    try
                    {
                        short DATA_OUT           = 1;
                        // 0x81 has the high direction bit set, so it addresses endpoint 1 in the
                        // IN direction, while DATA_OUT addresses endpoint 1 OUT.
                        short LOW_SPEED_DATA_IN  = (short)0x81;
                        short MAX_PACKET_SIZE    = 512;

                        // Create an implementation of Universal Serial Bus, type of USBImpl
                        USBImpl usbImpl = new USBImpl();
                        byte[] in = usbImpl.getInputBuffer();
                        byte[] out = usbImpl.getOutputBuffer();

                        // The slot index i selects which matching device to open, so slot 3 probes
                        // the fourth device with these IDs.
                        usbImpl.openDevice(9303, 4126, i);
                        try
                        {

                        //Read the spectrometer's serial number
                        synchronized (in)
                        {
                            // Both buffers are locked so the two-byte request and its reply cannot
                            // interleave with other code that synchronizes on the same buffers.
                            synchronized (out)
                            {
                                out[0] = 5;
                                out[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(0));
                            
                                // The byte values 7, 5 and 2 match the USB standard's endpoint
                                // descriptor length, endpoint descriptor type and bulk transfer
                                // type.
                                USBEndpointDescriptor endpointOut = new USBEndpointDescriptor(
                                    (byte)7,
                                    (byte)5,
                                    DATA_OUT,
                                    (byte)2,
                                    MAX_PACKET_SIZE,
                                    (byte)0);

                                USBEndpointDescriptor endpointIn = new USBEndpointDescriptor(
                                    (byte)7,
                                    (byte)5,
                                    LOW_SPEED_DATA_IN,
                                    (byte)2,
                                    MAX_PACKET_SIZE,
                                    (byte)0);
            
                                // Sends two bytes and reads up to 17 back. The reply is never
                                // inspected; only whether these calls throw decides if the slot is
                                // filled.
                                usbImpl.bulkOut(endpointOut, out, 2);
                                usbImpl.bulkIn(endpointIn, in, 17);
                            }
                        }
    
                        }
                        finally
                        {
                            // Closes the probe connection even when a transfer throws, so the same
                            // slot can be opened again for the next product.
                            usbImpl.closeDevice();
                        }

                        // Needs a public no-argument constructor; the new object is separate from
                        // the probe connection just closed.
                        USBSpectrometer spec = (USBSpectrometer)clazz.newInstance();
                        portStatusArray[i].setDevicePresent(spec);
                        // Stops trying further products once this slot holds a device.
                        break;
                    }
                    catch (IOException ex)
                    {
                    }
                    catch (InstantiationException ex)
                    {
                    }
                    catch (IllegalAccessException ex)
                    {
                    }
                }
            }
        }

        Vector spectrometers = new Vector();
        
        for (int i=0; i<portStatusArray.length; i++)
        {
            if (portStatusArray[i].isDevicePresent())
                spectrometers.add(portStatusArray[i].getSpectrometer());
        }
        return (Spectrometer[])spectrometers.toArray(new Spectrometer[0]);
    }

    /**
     * First builds a locator for every device ID found for every product, then creates one driver
     * object per locator.
     */
    public static Spectrometer[] getAllSpectrometers()
    {
        Vector spectrometers = new Vector();
        USB usb = new USB();
        List<DeviceLocator> retval = new ArrayList<DeviceLocator>();

        for (int i = 0; i < products.length; i++) {
            // A null or empty result means no device of this product is attached, and the product
            // is skipped.
            long[] deviceIDs = usb.probeDevices(products[i].vendorID, products[i].productID);
            if (null != deviceIDs && 0 < deviceIDs.length) {
                for (int j = 0; j < deviceIDs.length; j++) {
                    DeviceLocator loc = new DeviceLocator(deviceIDs[j], products[i].className);
                    retval.add(loc);
                }
            }
        }

        // Instantiate a driver for each located device, chosen by its class name
        for (int i = 0; i < retval.size(); i++)
        {
            try {
                // Branches test the end of the class name. For example, a name ending in HR4000
                // matches only the HR4000 branch, because it does not end in HR4. The device ID is
                // not passed to any constructor, and a name matching no branch adds nothing.
                if (retval.get(i).dIDdescr.endsWith("NIR512")) {
                     spectrometers.add(new NIR512());
                } else if (retval.get(i).dIDdescr.endsWith("NIR256")) {
                     spectrometers.add(new NIR256());
                } else if (retval.get(i).dIDdescr.endsWith("HR4000")) {
                     spectrometers.add(new HR4000());
                } else if (retval.get(i).dIDdescr.endsWith("USB2000Plus")) {
                     spectrometers.add(new USB2000Plus());
                } else if (retval.get(i).dIDdescr.endsWith("FlameNIR")) {
                     spectrometers.add(new FlameNIR());
                } else if (retval.get(i).dIDdescr.endsWith("FlameU")) {
                     spectrometers.add(new FlameU());
                } else if (retval.get(i).dIDdescr.endsWith("USB4000")) {
                     spectrometers.add(new USB4000());
                } else if (retval.get(i).dIDdescr.endsWith("MayaPro2000")) {
                     spectrometers.add(new MayaPro2000());
                } else if (retval.get(i).dIDdescr.endsWith("MayaLSL")) {
                     spectrometers.add(new MayaLSL());
                } else if (retval.get(i).dIDdescr.endsWith("NIRQuest512")) {
                     spectrometers.add(new NIRQuest512());
                } else if (retval.get(i).dIDdescr.endsWith("NIRQuest256")) {
                     spectrometers.add(new NIRQuest256());
                } else if (retval.get(i).dIDdescr.endsWith("FlameXUSB")) {
                     spectrometers.add(new FlameXUSB());
                } else if (retval.get(i).dIDdescr.endsWith("BlazeUSB")) {
                     spectrometers.add(new BlazeUSB());
                } else if (retval.get(i).dIDdescr.endsWith("QE65000")) {
                     spectrometers.add(new QE65000());
                } else if (retval.get(i).dIDdescr.endsWith("QEPro")) {
                     spectrometers.add(new QEPro());
                } else if (retval.get(i).dIDdescr.endsWith("STS")) {
                     spectrometers.add(new STS());
                } else if (retval.get(i).dIDdescr.endsWith("ST")) {
                     spectrometers.add(new ST());
                } else if (retval.get(i).dIDdescr.endsWith("SR2")) {
                     spectrometers.add(new SR2());
                } else if (retval.get(i).dIDdescr.endsWith("SR4")) {
                     spectrometers.add(new SR4());
                } else if (retval.get(i).dIDdescr.endsWith("HR2")) {
                     spectrometers.add(new HR2());
                } else if (retval.get(i).dIDdescr.endsWith("HR4")) {
                     spectrometers.add(new HR4());
                } else if (retval.get(i).dIDdescr.endsWith("FluxData")) {
                     spectrometers.add(new FluxData());
                }
            }
            catch(IOException io)
            {
                // A constructor that throws IOException is reported and skipped, so the other
                // located devices are still returned.
                io.printStackTrace();
            }
        }
        Spectrometer spp[] = (Spectrometer[])spectrometers.toArray(new Spectrometer[0]);

        return spp;
    }

    /**
     * Always returns an empty array.
     */
    public static Spectrometer[] getNoSpectrometersLinux64() {
        Vector spectrometers = new Vector();

        return (Spectrometer[])spectrometers.toArray(new Spectrometer[0]);
    }

    /**
     * Only type index 0 (HR4000) exists, because numberOfSpectrometerTypes is 1.
     */
    public static Spectrometer[] getAllSpectrometersLinux64()
    {
        Vector spectrometers = new Vector();
        Class clazz = null;
        USBSpectrometer s = null;

        System.out.println("SpectrometerFactory.getAllSpectrometersLinux64() entered");

        // There is no update clause: i is advanced only at the end of the body, so the continue in
        // the catch retries the same type.
        for (int i = 0, numberOfSpectrometerTypes = 1; i < numberOfSpectrometerTypes; ) {
            try {
                // Keep creating instances of this type until one no longer answers
                while (true) {
                    switch (i) {
                        case 0:
                            s = new HR4000();
                            break;
                        default:
                            s = null;
                            break;
                    }
                    try {
                        // When the serial number is read, that object is dropped and a new one is
                        // created. Only the first object that fails supplies the result, through
                        // getOpenSpectrometersOfThisType.
                        s.getSerialNumber();
                    }
                    catch (IOException e) {
                        // No further device answered. Extend the list of return values
                        // with what getOpenSpectrometersOfThisType() gives us.
                        USBSpectrometer[] ofType = s.getOpenSpectrometersOfThisType();
                        for (int j = 0; j < ofType.length; j++) {
                            spectrometers.add(ofType[j]);
                        }
                        break;
                    }
                }
            }
            catch (IOException ex) {
                // Dump the report and retry this spectrometer type
                ex.printStackTrace();
                // An IOException from the constructor or from getOpenSpectrometersOfThisType skips
                // the increment and starts this type again.
                continue;
            }
            i++;
        }
        return (Spectrometer[])spectrometers.toArray(new Spectrometer[0]);
    }

    /**
     * For each product, this creates objects by reflection until one fails to return its serial
     * number. Every object that answered is returned, and the failing one is dropped.
     */
    public static Spectrometer[] getAllUnclaimedSpectrometers()
    {
        Vector spectrometers = new Vector();
        Class clazz = null;
        Spectrometer s = null;

        for (int i=0; i<products.length; i++)
        {
            try
            {
                // Keep claiming devices of this type until one no longer answers
                while (true)
                {
                    // The class is looked up again on every pass, and a ClassNotFoundException
                    // ends this product's loop.
                    clazz = Class.forName(products[i].className);
                    s = (Spectrometer)clazz.newInstance();
                    try
                    {
                        s.getSerialNumber();
                        spectrometers.add(s);
                    }
                    catch (IOException ex)
                    {
                        // The first failure ends this product; if, say, two objects answer and the
                        // third throws, two are kept.
                        break;
                    }
                }
            }
            catch (ClassNotFoundException ex)
            {
                // Reflection failures are printed and the scan moves on to the next product,
                // keeping anything already collected.
                ex.printStackTrace();
            }
            catch (InstantiationException ex)
            {
                ex.printStackTrace();
            }
            catch (IllegalAccessException ex)
            {
                ex.printStackTrace();
            }
        }
        
        return (Spectrometer[])spectrometers.toArray(new Spectrometer[0]);
    }


    /**
     * Lists the public static methods with their JVM type descriptors. For example,
     * ()[L...Spectrometer; means no arguments and a Spectrometer array result. This class never
     * reads the field.
     */
    private static String __extern__ =
    "__extern__\n"+
    "closeSpectrometer,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"+
    "closeSpectrometer_NOT_USED_YET,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"+
    "getAllAttachedSpectrometers_NOT_USED_YET,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"+
    "getAllSpectrometers,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"+
    "getNoSpectrometersLinux64,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"+
    "getAllSpectrometersLinux64,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"+
    "getAllUnclaimedSpectrometers,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"+
    "";
}
