package com.ralvadex.omnidriver.spectrometer;

import com.ralvadex.omnidriver.constants.USBProductInfo;
import com.ralvadex.omnidriver.features.USBImpl;
import com.ralvadex.omnidriver.spectrometer.hr4000.HR4000;
import com.ralvadex.uniusb.USBEndpointDescriptor;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.Vector;

public class SpectrometerFactory
{ 
	/**
	 * Snapshot taken at class load, in the order values() yields. That order decides which class
	 * is tried first, and products added to USBProductInfo.products later are never seen.
	 */
	static USBProductInfo[] products = (USBProductInfo.products.values().toArray(new USBProductInfo[0]));

	//Make this a noninstantiable class by making the constructor private
	private SpectrometerFactory()
	{
	}

	/**
	 * One slot per logical port, 0 to 63. The loops below hard-code 64, so they must change with
	 * this size.
	 */
	private static USBLogicalPortStatus[] portStatusArray = new USBLogicalPortStatus[64];
	
	static
	{
		for (int i = 0; i < 64; i++)
		{
			// Every slot is filled up front, so the port loops can call isDevicePresent without
			// checking for null.
			portStatusArray[i] = new USBLogicalPortStatus();
		}
	}

	public static synchronized void closeSpectrometer(Spectrometer spectrometerToBeClosed)
	{
	}

	public static synchronized void closeSpectrometer_NOT_USED_YET(Spectrometer spectrometerToBeClosed)
	{
		for (int logicalPort = 0; logicalPort < 64; logicalPort++)
		{
			// Matches by reference, not equals, and clears only the first port that holds this
			// object. The spectrometer itself is left open.
			if (portStatusArray[logicalPort].isDevicePresent() && (portStatusArray[logicalPort].getSpectrometer() == spectrometerToBeClosed))
			{
				portStatusArray[logicalPort].setDeviceNotPresent();
				break;
			}
		}
	}

	public static synchronized Spectrometer[] getAllAttachedSpectrometers_NOT_USED_YET()
	{
		Class spectrometerClass = null;
		//first loop through list of attached Spectrometers and check to ensure the list is still valid
		for (int logicalPort = 0; logicalPort < 64; logicalPort++)
		{
			if (portStatusArray[logicalPort].isDevicePresent())
			{
				try
				{
					// The serial number is discarded. Only an IOException matters here, and it
					// frees the port so the next loop probes it again.
					portStatusArray[logicalPort].getSpectrometer().getSerialNumber();
				}
				//if there is a problem talking to a device, it must mean that a device has been removed from the USB bus
				catch (IOException ioException)
				{
					//!!!TODO - define more closely the type of IOException that would cause this
					portStatusArray[logicalPort].setDeviceNotPresent();
				}
			}
		}
		//check for any spectrometers not already open by an application
		for(int logicalPort = 0; logicalPort < 64; logicalPort++)
		{
			//only check for instrument if port does not know of a present device
			if (!portStatusArray[logicalPort].isDevicePresent())
			{
				for (int product = 0; product < products.length; product++)
				{
					try
					{
						spectrometerClass = Class.forName(products[product].className);
					}
					catch(ClassNotFoundException ex)
					{
						//move onto the next class in the for loop
						continue;
					}
					
					// Only the USB2000Plus class, matched by name ignoring case, is probed. Every
					// other product class is loaded and then skipped, so its ports are never
					// marked present here.
					if(spectrometerClass.getName().compareToIgnoreCase("com.ralvadex.omnidriver.spectrometer.usb2000plus.USB2000Plus")==0)
					{	
							try 
	                		{
		                		//create a "temporary" USBImpl object
		                		//so that a bulk write can be performed
	                		    final short DATA_OUT       = 1;    
	                		    final short LOW_SPEED_DATA_IN   = 129;  
	            			    final short MAX_PACKET_SIZE   = 512;  
	            			    
	                		    USBImpl usb = new USBImpl(false);

	                		    byte[] dataIn = usb.getInputBuffer();
	                		    byte[] dataOut = usb.getOutputBuffer();
	                		    // The temporary handle is opened on the logical port being probed.
	                		    // Any IOException leaves the port marked not present.
	                		    usb.openDevice(9303, 4126, logicalPort);
	                			    

	            	            try {
	            	            synchronized(dataIn){
	            	                synchronized(dataOut){
	            	                	
	            	                    dataOut[0] = 0x05;
	            	                    // getLowByte(getLowWord(0)) is 0, so the request is the
	            	                    // two bytes 0x05, 0. bulkIn then reads up to 17 bytes in
	            	                    // reply.
	            	                    dataOut[1] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(0));
	            	                    
	            	                    
	            	                	USBEndpointDescriptor dataOutEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,DATA_OUT, (byte)2,  MAX_PACKET_SIZE, (byte)0);
	            	                	USBEndpointDescriptor lowSpeedInEndPoint = new USBEndpointDescriptor((byte)7,(byte)5,LOW_SPEED_DATA_IN, (byte)2,  MAX_PACKET_SIZE, (byte)0);

	            	                	
	            	                    usb.bulkOut(dataOutEndPoint,dataOut, 2);
	            	                    usb.bulkIn(lowSpeedInEndPoint,dataIn,17);

	            	                }	
	            	            }

	            	            }
	            	            finally
	            	            {
	            	            //close the temporary USB device
	                   		    usb.closeDevice();
	            	            }

								//create new instance, save it in the logical port list and leave it open
	                			USBSpectrometer spectrometerToBeAdded = (USBSpectrometer)spectrometerClass.newInstance();
			                    portStatusArray[logicalPort].setDevicePresent(spectrometerToBeAdded);
		                    	// Stops trying further product classes once this port holds a
		                    	// spectrometer.
		                    	break;
			                }//end try
			                
			                catch(IOException e)
			                {

			                }
			                catch(InstantiationException e)
			                {

			                }
			                catch(IllegalAccessException e)
			                {

			                }
					}
				}
			}
		}
		Vector spectrometerVector = new Vector();
		for(int logicalPort = 0; logicalPort < 64; logicalPort++)
		{
			if (portStatusArray[logicalPort].isDevicePresent())
			{
				// The result is ordered by logical port number, with empty ports skipped.
				spectrometerVector.add(portStatusArray[logicalPort].getSpectrometer());
			}
		}
		return (Spectrometer[])(spectrometerVector.toArray(new Spectrometer[0]));			
	}

	public static Spectrometer[] getAllSpectrometers()
	{
		Vector spectrometerVector = new Vector();
		Class spectrometerClass = null;
		USBSpectrometer spectrometer = null;
		for (int product = 0; product < products.length; product++)
		{
			try //loop while there are more spectrometers of this type
			{
				// Each pass builds a fresh instance of the same class. The loop ends only when
				// getSerialNumber throws IOException or reflection fails.
				while(true)
				{
					spectrometerClass = Class.forName(products[product].className);
					spectrometer = (USBSpectrometer)(spectrometerClass.newInstance());
					//See if we can get a serial number from it. If not, that means
					//the getSerialNumber will return an exception and be caught below
					//which will break us out of the while loop and move on to the next
					//product type, if any.
					try 
					{	
						spectrometer.getSerialNumber();
					}
					catch(IOException e)
					{
						//No more spectrometers of this type. Break out of the while loop.
						USBSpectrometer[] spectrometersOfThisType = spectrometer.getOpenSpectrometersOfThisType();
						// The instances built above are not added directly. This product's result
						// is whatever getOpenSpectrometersOfThisType reports from the instance
						// whose probe failed.
						for (int j = 0; j < spectrometersOfThisType.length; j++)
						{
							spectrometerVector.add(spectrometersOfThisType[j]);
						}
						break;
					}
				}
			}
			catch(ClassNotFoundException ex)
			{
				// A product whose class cannot be loaded or instantiated is reported and skipped,
				// and the search moves on to the next product.
				ex.printStackTrace();
			}
			catch(InstantiationException ex)
			{
				ex.printStackTrace();
			}
			catch(IllegalAccessException ex)
			{
				ex.printStackTrace();
			}
		}
		return (Spectrometer[])(spectrometerVector.toArray(new Spectrometer[0]));
	}	
	
	public static Spectrometer[] getNoSpectrometersLinux64()
	{
		Vector spectrometerVector = new Vector();
		return (Spectrometer[])(spectrometerVector.toArray(new Spectrometer[0]));                
	}
	
	public static Spectrometer[] getAllSpectrometersLinux64()
	{
		Vector spectrometerVector = new Vector();
		Class spectrometerClass = null;
		USBSpectrometer spectrometer = null;
		// Only product 0, HR4000, is probed on this path. The products table is not used.
		int numberOfSpectrometerTypesOnLinux = 1;
		System.out.println( "SpectrometerFactory.getAllSpectrometersLinux64() entered" );

		for (int product = 0; product < numberOfSpectrometerTypesOnLinux; product++)
		{
			try //loop while there are more spectrometers of this type
			{
				while(true)
				{
					switch ( product )
					{
						case 0:
							spectrometer = new HR4000();
							break;
						default:
							spectrometer = null;
							break;
					}
					//See if we can get a serial number from it. If not, that means
					//the getSerialNumber will return an exception and be caught below
					//which will break us out of the while loop and move on to the next
					//product type, if any.
					try 
					{	
						spectrometer.getSerialNumber();
					}
					catch(IOException e)
					{
						//No more spectrometers of this type. Break out of the while loop.
						USBSpectrometer[] spectrometersOfThisType = spectrometer.getOpenSpectrometersOfThisType();
						for (int j = 0; j < spectrometersOfThisType.length; j++)
						{
							spectrometerVector.add(spectrometersOfThisType[j]);
						}
						break;
					}
				}
			}
			catch(IOException ex)
			{
				ex.printStackTrace();
			}
		}
		return (Spectrometer[])(spectrometerVector.toArray(new Spectrometer[0]));
	}
	
	public static Spectrometer[] getAllUnclaimedSpectrometers()
	{
		Vector spectrometerVector = new Vector();
		Class spectrometerClass = null;
		Spectrometer spectrometer = null;
		for (int product = 0; product < products.length; product++)
		{
			try //loop while there are more spectrometers of this type
			{
				while(true)
				{
					spectrometerClass = Class.forName(products[product].className);
					spectrometer = (Spectrometer)(spectrometerClass.newInstance());
					//See if we can get a serial number from it. If not, that means
					//the getSerialNumber will return an exception and be caught below
					//which will break us out of the while loop and move on to the next
					//product type, if any.
					try 
					{	spectrometer.getSerialNumber();
					// Only instances that answered getSerialNumber are kept. The one that threw
					// ends this product and is dropped.
					spectrometerVector.add(spectrometer);
					}
					catch(IOException e)
					{
						//No more spectrometers of this type. Break out of the while loop.
						break;
					}
				}
			}
			catch(ClassNotFoundException ex)
			{
				ex.printStackTrace();
			}
			catch(InstantiationException ex)
			{
				ex.printStackTrace();
			}
			catch(IllegalAccessException ex)
			{
				ex.printStackTrace();
			}
		}
		return (Spectrometer[])(spectrometerVector.toArray(new Spectrometer[0]));
	}

	// Signatures of the exported methods. The format is:
	//
	//    line 0:          __extern__
	//    following lines: functionName,(inputArguments)returnType


	private static String __extern__ = "__extern__\n" 
		+ "closeSpectrometer,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"
        + "closeSpectrometer_NOT_USED_YET,(Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;)V\n"
        + "getAllAttachedSpectrometers_NOT_USED_YET,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"
        + "getAllSpectrometers,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"
        + "getNoSpectrometersLinux64,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"
        + "getAllSpectrometersLinux64,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"
        + "getAllUnclaimedSpectrometers,()[Lcom/ralvadex/omnidriver/spectrometer/Spectrometer;\n"
		;

}
