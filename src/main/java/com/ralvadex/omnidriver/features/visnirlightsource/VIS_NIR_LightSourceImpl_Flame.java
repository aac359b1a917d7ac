package com.ralvadex.omnidriver.features.visnirlightsource;

import com.ralvadex.omnidriver.features.i2cbus.I2CBus;
import com.ralvadex.omnidriver.features.i2cbus.I2CBusImplFPGA;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.uniusb.USBEndpointDescriptor;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * FLAME variant that writes the POTs through an FPGA-hosted I2C bus. Its on/off sense is inverted,
 * so POT_MIN means the lamp is lit.
 */
public class VIS_NIR_LightSourceImpl_Flame extends VIS_NIR_LightSourceImpl
{
	private static final short DATA_OUT = (short) 0x01;
	private static final short LOW_SPEED_DATA_IN = (short) 0x81;
	private static final short MAX_PACKET_SIZE = 512;

	protected I2CBus i2cBus;

	public VIS_NIR_LightSourceImpl_Flame(USBInterface usbInt)
	{
		super(usbInt);
		// The endpoints don't really matter, cause we don't talk directly
		// to the chip over the USB. 
		dataOutEndPoint = new USBEndpointDescriptor((byte)0x07,(byte)0x05,DATA_OUT,(byte)0x02,MAX_PACKET_SIZE,(byte)0x00);
		lowSpeedInEndPoint = new USBEndpointDescriptor((byte)0x07,(byte)0x05,LOW_SPEED_DATA_IN,(byte)0x02,MAX_PACKET_SIZE,(byte)0x00);
		

	}

	public void initialize()
	{
		// A new bus is created on every call. setPOTValue uses this field, so initialize must run
		// first.
		i2cBus=new I2CBusImplFPGA(usb);
		
		// Turn on the auto-increment bit...
		byte[] request = 
		{
				(byte) 0x3f,
				(byte) 0x00,
				(byte) 0x01
		};
		try
		{
			// Failures are logged, not thrown. The 200 ms wait follows only a successful write.
			i2cBus.setI2CBytes((byte) 0x0c, (byte) request.length, request);
			Thread.sleep(200);
		} catch (IOException ex) {
			Logger.getLogger(VIS_NIR_LightSourceImpl_Flame.class.getName()).log(Level.SEVERE, null, ex);
		} catch (InterruptedException ex) {
			Logger.getLogger(VIS_NIR_LightSourceImpl_Flame.class.getName()).log(Level.SEVERE, null, ex);
		}

		
	}

	@Override
	public void setNIRLampOn(boolean lampon)  throws IOException
	{
		// On writes POT_MIN and off writes POT_MAX, which matches the check in isNIRLampOn.
		if(lampon)
			setPOTValue(POT_NIRINTENSITY,POT_MIN);
		else
			setPOTValue(POT_NIRINTENSITY,POT_MAX);
	}

	@Override
	public boolean isNIRLampOn() throws IOException
	{
		return potValues[POT_NIRINTENSITY]==POT_MIN;
	}

	@Override
	public void setVisLampOn(boolean vislampon)  throws IOException
	{
		if(vislampon)
			setPOTValue(POT_VISINTENSITY,POT_MIN);
		else
			setPOTValue(POT_VISINTENSITY,POT_MAX);
	}

	@Override
	public boolean isVisLampOn() throws IOException
	{
		return potValues[POT_VISINTENSITY]==POT_MIN;
	}

	/**
         * Set the Potentiometer (POT) Value for an NTS FLAME VIS-NIR lamp.
         * @param pot The read address of the desired POT
         * @param intensity data to write into the device POT register.
        */
	@Override
	public void setPOTValue(int pot, short intensity)  throws IOException
	{
		byte opcode = (byte) 0x10; // pot 0

		// Any pot value other than 1 or 2 falls back to the pot 0 opcode.
		if (pot == POT_NIRINTENSITY)
		{
			opcode = (byte) 0x11;
		} else if (pot == POT_BOTHPOWER) {
			// update both channels at once...
			opcode = (byte) 0x17;
		}

		// The request carries the value low byte first. For example, 0x0FFF is sent as opcode,
		// 0xFF, 0x0F.
		byte msb = (byte) ((intensity >> 8) & 0xff);
		byte lsb = (byte) ((intensity ) & 0xff);

		byte[] request =new byte[3];

		request[0]=opcode;
		request[1]=lsb;
		request[2]=msb;

		// because we only talk to the i2c bus and not directly to the microcontroller
		// (the fpga has the slave), we need to do this off-read to force the usb i2c
		// controller to finish its transaction with the i2c bus...
		i2cBus.getI2CBytes((byte) 0x0c, (byte) 0x03);
		i2cBus.setI2CBytes((byte) 0x0c, (byte) request.length, request);
		try{Thread.sleep(10);}
		catch(InterruptedException e)
		{e.printStackTrace();}

		// The cache changes only after both bus calls return without an exception. Pot values
		// outside 0..2 leave it unchanged.
		switch(pot)
		{
			case POT_VISINTENSITY:
			case POT_NIRINTENSITY:
				potValues[pot]=intensity;
				break;
			case POT_BOTHPOWER:
				potValues[POT_VISINTENSITY]=intensity;
				potValues[POT_NIRINTENSITY]=intensity;
				break;
		}
		
	}

/**
 * Lists only the members this class declares itself.
 */
private static String __extern__ =
					"__extern__\n"
				+   "<init>,(Lcom/ralvadex/omnidriver/interfaces/USBInterface;)V\n"
				+	"initialize,()V\n"
				+	"setNIRLampOn,(Z)V\n"
				+	"isNIRLampOn,()Z\n"
				+	"setVisLampOn,(Z)V\n"
				+	"isVisLampOn,()Z\n"
				+	"setPOTValue,(IS)V\n"
				;
}
