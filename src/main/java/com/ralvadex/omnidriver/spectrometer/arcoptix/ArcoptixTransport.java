/*
 * Client for a line-based text protocol spoken over TCP: each request is one UTF-8 line of
 * "|"-separated fields starting with protocol identifier 1 and an opcode, and each reply is read
 * back as one line split on "|". A socket comes either from connectToHub or from the constructor
 * taking a connected socket; both set up the shared reader and output stream and then run
 * discoverAllSpectrometers to fill the serial-number list. claimSpectrometer turns a serial number
 * into the hub's server-side index, which the spectrum, wavelength, gain, saturation and
 * descriptor requests send. Replies pair with requests only by order on the shared streams, so
 * calls must not interleave on one instance.
 */
package com.ralvadex.omnidriver.spectrometer.arcoptix;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Class specific to communication with Arcoptix compact spectrometer
 * connected to an Arcoptix intel software hub.
 */
public class ArcoptixTransport
{
	/**
	 * Allocation sizes for the two byte buffers that initialize creates anew on each call.
	 */
	final private static int MAXIMUM_SEND_BUFFER_SIZE     = 256;
	final private static int MAXIMUM_RECEIVE_BUFFER_SIZE  = (1024 * 4);

	/**
	 * Sent as the first field of every request line; in replies the first field is a status
	 * instead, and most handlers treat "0" there as failure.
	 */
	final private static int PROTOCOL_IDENTIFIER               = 1; 

	/**
	 * Opcodes go in the second request field; arguments such as the server-side index or a gain
	 * value follow in further fields.
	 */
	final private static int OPCODE_NOP                          = 0;
	final private static int OPCODE_DISCOVER_ALL_SPECTROMETERS   = 2;
	final private static int OPCODE_GET_SPECTRUM                 = 5;
	final private static int OPCODE_CLAIM_SPECTROMETER_BY_SERIAL_NUMBER = 6;
	final private static int OPCODE_GET_SATURATION_RATIO         = 7;
	final private static int OPCODE_GET_GAIN                     = 8;
	final private static int OPCODE_SET_GAIN                     = 9;
	final private static int OPCODE_GET_SPECTROMETER_DESCRIPTOR  = 10;
	final private static int OPCODE_GET_WAVELENGTHS              = 11;

	// ------------------------------------------------------------------------
	//                               INSTANCE DATA
	// ------------------------------------------------------------------------

	/* 	socket used to communicate with compact spectrometer hub computer */
	Socket _socket;

	/* buffer used to build a message to send to the hub computer */
	byte[] _sendBuffer;

	/* buffer used to receive a message from the hub computer */
	byte[] _receiveBuffer;

	/* stream for observming input from compact spectrometer hub computer */
	BufferedReader _bufferedReader;

	/* stream for writing output to compact spectrometer hub computer */
	OutputStream _outputStream;

	/* ArrayList for holding serial numbers of discovered spectrometers */
	ArrayList _discoveredSpectrometers;

	/* 
	 *  serial number (if any) of associated spectrometer claimed by this
	 *  compact driver.  Upon construction or after a disconnect(), the value
	 *  of this field is always null.
	 */
	String _serialNumber;

	/* 
	 * indexed position used from the array of discoverd spectrometers on the 
	 * hub computer.  upon construction or after disconnect() the value of this
	 *  field is always -1.
	 */
	int _spectrometerIndexServerSide;

	/* retrieve these parameters from server-side spectrometer */
	int _totalNumberOfPixels;
	/**
	 * Filled by getSpectrometerDescriptor and meaningful only while
	 * _isSpectrometerDescriptorAvailable is true, because initialize does not reset these three
	 * values.
	 */
	int _maximumIntensity;
	String _firmwareVersion;

	/* if true, spectrometer descrptor fields are available for retrieval */
	boolean _isSpectrometerDescriptorAvailable;

	/* latest saturation ratio retrieved from server-side spectrometer */
	double _saturationRatio;

	// ------------------------------------------------------------------------
	//                                 METHODS
	// ------------------------------------------------------------------------

	private void initialize( )
    {
		// Also run by disconnect, so afterwards the discovered list is empty, nothing is claimed
		// and the descriptor must be fetched again; _saturationRatio and the descriptor values
		// keep their old contents.
		_socket                  = null;
		_sendBuffer              = new byte[ MAXIMUM_SEND_BUFFER_SIZE ];
		_receiveBuffer           = new byte[ MAXIMUM_RECEIVE_BUFFER_SIZE ];
		_bufferedReader          = null;
		_outputStream            = null;
		_discoveredSpectrometers = new ArrayList( );
		_serialNumber            = null;
		_spectrometerIndexServerSide = -1;
		_isSpectrometerDescriptorAvailable = false;
    }


	public ArcoptixTransport( )
    {
		initialize( );
    }


	/**
	 * Adopts a socket connected elsewhere; if its streams cannot be set up _socket is cleared and
	 * IOException is thrown, otherwise discovery runs at once and its -1 result is ignored.
	 */
	public ArcoptixTransport( Socket alreadyConnectedSocket ) throws IOException
	{
		initialize( );

		_socket = alreadyConnectedSocket;

		boolean success = initializeSocketStreams( );

		if (success == false)
		{
			_socket = null;
			throw new IOException( "Unable to initialize socket's streams" );
		}

		discoverAllSpectrometers( );
	}


	public boolean isClaimed( )
	{
		// disconnect nulls both _socket and _serialNumber, so after it this check and the
		// serial-number check agree on false.
		if (isConnected() == false)
		{
			return( false );
		}

		return( _serialNumber != null );
	}
	
	
	public boolean claimSpectrometer(String serialNumber )
    {
		// Returns false without sending anything when already claimed or when serialNumber is
		// null; the descriptor flag is cleared before the null check, so a null argument still
		// forces a later descriptor refetch.
		if (isClaimed())
		{
			return( false );
		}

		_isSpectrometerDescriptorAvailable = false;

		if (serialNumber == null)
		{
			return( false );
		}

		// Discovery is run here only when the list is empty, and the claim fails if the hub still
		// reports no spectrometers.
		if (_discoveredSpectrometers.size() == 0)
		{
			int numberOfDiscoveredSpectrometers = discoverAllSpectrometers();

			if (numberOfDiscoveredSpectrometers == -1)
			{
				return( false );
			}
		}

		if (_discoveredSpectrometers.size() == 0)
		{
			return( false );
		}

		StringTokenizer tokenizer;

		try
		{
			// For serial number SN1 the request line is "1|6|SN1\r\n"; a reply of "1|0" then
			// stores server-side index 0.
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|"
				+ Integer.toString(OPCODE_CLAIM_SPECTROMETER_BY_SERIAL_NUMBER)
				+ "|"
				+ serialNumber
				+ "\r\n";

			// getBytes("UTF-8") throws UnsupportedEncodingException, which is an IOException, so
			// it lands in the catch below like any other I/O failure and yields false.
			_outputStream.write(sendMessage.getBytes("UTF-8"));

			_outputStream.flush();


			/* read reply from compact spectrometer server */
			String reply = _bufferedReader.readLine();

			if (reply == null)
			{
				return( false );
			}

			/* tokenize the reply from compact spectrometer server */
			tokenizer = new StringTokenizer(reply, "|");

			// StringTokenizer skips empty fields, so "1||0" parses like "1|0", and a reply made
			// only of separators has no tokens at all.
			if (tokenizer.hasMoreTokens() == false)
			{
				return( false );
			}

			String commandSuccess = tokenizer.nextToken();

			// Unlike the other handlers, which reject only "0", success here needs the first field
			// to be exactly "1".
			if (commandSuccess.compareTo("1") != 0)
			{
				return( false );
			}
			if (tokenizer.hasMoreTokens() == false)
			{
				return( false );
			}
		}
		catch (IOException exception)
		{
			return( false );
		}

		// Parsing happens outside the try, so a non-numeric index field throws
		// NumberFormatException to the caller instead of returning false.
		_spectrometerIndexServerSide = Integer.parseInt( tokenizer.nextToken() );

		// The serial number is recorded only after the hub supplied an index, so isClaimed stays
		// false on every path that returns false.
		_serialNumber = serialNumber;

		return( true );
    }


	public boolean reconnectToHub( String ipAddress, int portNumber )
	{
		// Closes any current socket and resets all state first, so unlike connectToHub this really
		// opens a new connection to the given address.
		disconnect();
		return connectToHub(ipAddress, portNumber);
	}
	
	
	
	public boolean connectToHub( String ipAddress, int portNumber )
    {
		// An existing socket is kept whatever address is passed; only the discovered list is
		// refreshed, and true is returned even if that discovery fails.
		if (_socket != null)
		{
			discoverAllSpectrometers( );
			return true;
		}
		
		try
		{
			_socket = new Socket(ipAddress, portNumber);
		}
		catch( UnknownHostException ex )
		{
			ex.printStackTrace();
			return( false );
		}
		catch (ConnectException exception)
		{
			// the hub computer refused the connection
			exception.printStackTrace();
			return( false );
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
			return( false );
		}

		boolean success = initializeSocketStreams( );

		if (success == false)
		{
			// Closes the socket just opened and resets all state, so a failed setup leaves no
			// half-open connection behind.
			disconnect( );
			return( false );
		}

		// The discovery result is not checked, so a reachable hub with no spectrometers still
		// yields true.
		discoverAllSpectrometers( );

		return( true );
    }


	private boolean initializeSocketStreams( )
    {
		// Needs a non-null, connected socket; callers encode requests as UTF-8 themselves, while
		// this reader decodes replies with the platform default charset.
		if (_socket == null)
		{
			return false;
		}

		if (_socket.isConnected() == false)
		{
			return( false );
		}

		try
		{
			_outputStream = _socket.getOutputStream();

			// construct an object for reading text data incoming from compact driver
			InputStreamReader isr = new InputStreamReader(_socket.getInputStream());
			_bufferedReader = new BufferedReader(isr);

			return( true );
		}
		catch( UnknownHostException ex )
		{
			ex.printStackTrace();
			return( false );
		}
		catch( IOException ex )
		{
			ex.printStackTrace();
			return( false );
		}
    }


	public void disconnect()
	{
		// Close errors are only printed; the reference is dropped and initialize runs on every
		// path, leaving the object as a fresh no-argument construction would.
		if( _socket != null )
        {
            try
            {
                _socket.close();
            }
            catch( IOException ex )
            {
                ex.printStackTrace();
            }
            _socket = null;
        }

		initialize( );
	}


	public int discoverAllSpectrometers()
	{
		try
		{
			// Request line is "1|2\r\n"; a reply such as "1|2|SN1|SN2" yields a count of 2 and the
			// list [SN1, SN2].
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|"
				+ Integer.toString(OPCODE_DISCOVER_ALL_SPECTROMETERS)
				+ "\r\n";

			byte[] byteArray = sendMessage.getBytes( "UTF-8" );

			_outputStream.write( byteArray );

			_outputStream.flush( );


			/* read reply from compact spectrometer server */
			String reply = _bufferedReader.readLine();

			if (reply == null)
			{
				return( -1 );
			}

			/* tokenize the reply from compact spectrometer server */
			StringTokenizer tokenizer = new StringTokenizer(reply, "|");

			if ( tokenizer.hasMoreElements() == false )
			{
				return( -1);
			}

			String protocolIdentifierString = tokenizer.nextToken();

			// A first field of "0" means the hub reported failure, and -1 is returned with the
			// previous list untouched.
			if (protocolIdentifierString.compareTo("0") == 0)
			{
				return( -1 );
			}

			/* read next token from reply to get the number of discovered spectrometers */
			String numberOfDiscoveredSpectrometersString = tokenizer.nextToken();
			int numberOfDiscoveredSpectrometers = Integer.parseInt( numberOfDiscoveredSpectrometersString );

			// The list is replaced only after a non-failure status, so any earlier return keeps
			// the spectrometers found by the last successful discovery.
			_discoveredSpectrometers = new ArrayList( );

			while( tokenizer.hasMoreTokens() )
			{
				String spectrometerSerialNumber = tokenizer.nextToken( );

				_discoveredSpectrometers.add( spectrometerSerialNumber );
			}

			// The count comes from the reply's count field, not from the list size, so
			// getNumberOfDiscoveredSpectrometers can report a different number.
			return( numberOfDiscoveredSpectrometers );
		}
		catch( IOException ex )
		{
			return( -1 );
		}
	}

    public String getIPAddress()
    {
        // getHostAddress() gives the numeric address literal, with no host name. Needs a non-null
        // socket.
        return _socket.getInetAddress().getHostAddress(); 
    }

    public int getPort()
    {
        // Like getIPAddress this needs a non-null socket; the value is the hub's remote port.
        return _socket.getPort(); 
    }

	public int getMaximumIntensity()
	{
		// The descriptor is fetched lazily on first use and cached; -1 means it could not be
		// fetched, and getTotalNumberOfPixels and getFirmwareVersion follow the same pattern, the
		// latter returning null.
		if (isSpectrometerDescriptorAvailable() == false)
		{
			getSpectrometerDescriptor();
		}

		if (isSpectrometerDescriptorAvailable() == false)
		{
			return( -1 );
		}
		else
		{
			return( _maximumIntensity );
		}
	}


	private void getSpectrometerDescriptor()
    {
		try
		{
			// Expected reply is status|pixel count|maximum intensity|serial number|firmware, for
			// example "1|2048|65535|SN1|FW" giving 2048 pixels and maximum intensity 65535.
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|" + Integer.toString(OPCODE_GET_SPECTROMETER_DESCRIPTOR)
				+ "|" + Integer.toString(_spectrometerIndexServerSide)
				+ "\r\n";

			_outputStream.write( sendMessage.getBytes( "UTF-8" ) );
			_outputStream.flush( );

			/* read reply from compact spectrometer server */
			String reply = _bufferedReader.readLine();

			if (reply == null)
			{
				return;
			}

			/* tokenize the reply from compact spectrometer server */
			StringTokenizer tokenizer = new StringTokenizer(reply, "|");

			if ( tokenizer.hasMoreTokens() == false )
			{
				return;
			}

			String protocolIdentifierString = tokenizer.nextToken();

			if (protocolIdentifierString.compareTo("0") == 0)
			{
				return;
			}

			/* read next token from reply to get the total number of pixels */

			if ( tokenizer.hasMoreTokens() == false )
			{
				return;
			}

			String totalNumberOfPixelsString = tokenizer.nextToken();

			_totalNumberOfPixels = Integer.parseInt( totalNumberOfPixelsString );

			if ( tokenizer.hasMoreTokens() == false )
			{
				return;
			}

			String maximumIntensityString = tokenizer.nextToken();

			_maximumIntensity = Integer.parseInt( maximumIntensityString );

			if ( tokenizer.hasMoreTokens() == false )
			{
				return;
			}

			String serialNumberString = tokenizer.nextToken();

			// Overwrites _serialNumber with the serial number the hub reports for this index.
			_serialNumber	= serialNumberString;

			if ( tokenizer.hasMoreTokens() == false )
			{
				return;
			}

			String firmwareVersionString = tokenizer.nextToken();

			_firmwareVersion = firmwareVersionString;
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();
			return;
		}
		catch( IOException ex )
		{
			return;
		}

		// Reached only when all five fields were present, so any early return leaves the flag
		// false and the next getter retries; non-numeric pixel or intensity fields throw
		// NumberFormatException out through the getters.
		_isSpectrometerDescriptorAvailable = true;
    }


	public int getNumberOfDiscoveredSpectrometers( )
	{
		return( _discoveredSpectrometers.size() );
	}


    public String getSerialNumberOfClaimedSpectrometer( )
    {
        return( _serialNumber );
    }


	public String getSerialNumber( int indexPosition )
	{
		// Reads from the last discovered list, not from the claimed spectrometer; negative or
		// too-large positions return null.
		if ((indexPosition >= _discoveredSpectrometers.size())
			|| (indexPosition < 0))
		{
			return( null );
		}

		return((String) _discoveredSpectrometers.get( indexPosition ));
	}


	public int getTotalNumberOfPixels( )
	{
		if (isSpectrometerDescriptorAvailable() == false)
		{
			getSpectrometerDescriptor();
		}

		if (isSpectrometerDescriptorAvailable() == false)
		{
			return( -1 );
		}
		else
		{
			return( _totalNumberOfPixels );
		}
	}


	public double[ ] getWavelengths( )
    {
		try
		{
			// Does not check isClaimed, so before a claim the index sent is -1; the reply layout
			// is status|count|comma-separated wavelengths.
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|" + Integer.toString(OPCODE_GET_WAVELENGTHS)
				+ "|" + Integer.toString(_spectrometerIndexServerSide)
				+ "\r\n";

			_outputStream.write( sendMessage.getBytes( "UTF-8" ) );
			_outputStream.flush( );

			/* read reply from compact spectrometer server */
			String reply = _bufferedReader.readLine();

			if (reply == null)
			{
				return( null );
			}

			/* tokenize the reply from compact spectrometer server */
			StringTokenizer tokenizer = new StringTokenizer(reply, "|");

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( null );
			}

			String protocolIdentifierString = tokenizer.nextToken();

			if (protocolIdentifierString.compareTo("0") == 0)
			{
				return( null );
			}

			/* read next token from reply to get the number of pixels */

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( null );
			}

			String length = tokenizer.nextToken();

			int numberOfPixels = Integer.parseInt( length );

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( null );
			}

			String wavelengthString = tokenizer.nextToken();

			tokenizer = new StringTokenizer( wavelengthString, ",");

			// Rejects a negative count or fewer values than the count, while surplus values are
			// ignored; "1|3|400.0,401.5,403.0" yields {400.0, 401.5, 403.0}, but a count of 4 with
			// those three values returns null.
			if ((numberOfPixels < 0) || (numberOfPixels > tokenizer.countTokens()))
			{
				return( null );
			}

			double[] wavelengthArray = new double[numberOfPixels];

			for (int i = 0; i < numberOfPixels; i++)
			{
				if ( tokenizer.hasMoreTokens() == false )
				{
					return( null );
				}
				
				String token = tokenizer.nextToken();
				
				wavelengthArray[i] = Double.parseDouble(token);
			} 

			return( wavelengthArray );
		}
		catch( UnsupportedEncodingException ex )
        {
            ex.printStackTrace();
            return( null );
        }
        catch( IOException ex )
        {
            return( null );
        }
    }


	public String getFirmwareVersion( )
	{
		if (isSpectrometerDescriptorAvailable() == false)
		{
			getSpectrometerDescriptor();
		}

		if (isSpectrometerDescriptorAvailable() == false)
		{
			return( null );
		}
		else
		{
			return( _firmwareVersion );
		}
	}


	public int getGain( )
    {
		try
		{
			// The gain is the reply's second field after a non-"0" status; -1 signals any failure,
			// including a missing field.
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|" + Integer.toString(OPCODE_GET_GAIN)
				+ "|" + Integer.toString(_spectrometerIndexServerSide)
				+ "\r\n";

			_outputStream.write( sendMessage.getBytes( "UTF-8" ) );
			_outputStream.flush( );

			/* read reply from compact spectrometer server */
			String reply = _bufferedReader.readLine();

			if (reply == null)
			{
				return( -1 );
			}

			/* tokenize the reply from compact spectrometer server */
			StringTokenizer tokenizer = new StringTokenizer(reply, "|");

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( -1 );
			}

			String protocolIdentifierString = tokenizer.nextToken();

			if (protocolIdentifierString.compareTo("0") == 0)
			{
				return( -1 );
			}

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( -1 );
			}

			return( Integer.parseInt(tokenizer.nextToken()) );
		}
		catch( UnsupportedEncodingException ex )
        {
            ex.printStackTrace();
            return( -1 );
        }
        catch( IOException ex )
        {
            return( -1 );
        }
    }
	
	
	public boolean setGain(int gainValue)    
	
    {
		try
		{
			// For index 0 and gain 3 the line is "1|9|0|3\r\n"; success means only that the
			// reply's first field is not "0", and any further fields are ignored.
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|" + Integer.toString(OPCODE_SET_GAIN)
				+ "|" + Integer.toString(_spectrometerIndexServerSide)
				+  "|" + Integer.toString(gainValue)
				+ "\r\n";

			_outputStream.write( sendMessage.getBytes( "UTF-8" ) );
			_outputStream.flush( );

			/* read reply from compact spectrometer server */
			String reply = _bufferedReader.readLine();

			if (reply == null)
			{
				return( false );
			}

			/* tokenize the reply from compact spectrometer server */
			StringTokenizer tokenizer = new StringTokenizer(reply, "|");

			if ( tokenizer.hasMoreTokens() == false )
            {
                return( false );
            }

            String protocolIdentifierString = tokenizer.nextToken();
            if (protocolIdentifierString.compareTo("0") == 0)
            {
               return (false);
            }
            else
            {
            	return (true);
            }            
		}
		
		catch( IOException ex )
        {
			return( false );
        }
    }
	
    public double getSaturationFromSpectrometer( )
    {
		try
		{
			// Queries the hub directly and returns the second reply field as a double without
			// storing it in _saturationRatio; -1 signals failure.
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|" + Integer.toString(OPCODE_GET_SATURATION_RATIO)
				+ "|" + Integer.toString(_spectrometerIndexServerSide)
				+ "\r\n";

			_outputStream.write( sendMessage.getBytes( "UTF-8" ) );
			_outputStream.flush( );

			/* read reply from compact spectrometer server */
			String reply = _bufferedReader.readLine();

			if (reply == null)
			{
				return( -1 );
			}

			/* tokenize the reply from compact spectrometer server */
			StringTokenizer tokenizer = new StringTokenizer(reply, "|");

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( -1 );
			}

			String protocolIdentifierString = tokenizer.nextToken();

			if (protocolIdentifierString.compareTo("0") == 0)
			{
				return( -1 );
			}

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( -1 );
			}

			return( Double.parseDouble(tokenizer.nextToken()) );
		}
		catch( UnsupportedEncodingException ex )
        {
            ex.printStackTrace();
            return( -1 );
        }
        catch( IOException ex )
        {
            return( -1 );
        }
    }


	public double getSaturationRatio( )
	{
		// Holds the value cached by the last getSpectrum call that reached the saturation field;
		// initialize does not reset it, so it survives disconnect and is 0.0 before any spectrum.
		return( _saturationRatio );
	}


    public Socket getSocket( )
    {
        return( _socket );
    }


	/**
     * Obtains (queries for) one spectrum from host.
     * @return the spectrum; <code>null</code> if an I/O error
     *         occured or there was a protocol error
     */
     public double[] getSpectrum()
     {
		 double[] spectrumPixelArray = null;

		 // Unlike the other index-based requests, this one refuses to send anything until a
		 // spectrometer is claimed.
		 if (isClaimed() == false)
		 {
			 return( null );
		 }

        /*
         * Java dynamic memory management specification holds that class member fields are
         * implicitly initialized to default values (0, false, null) upon creation.
         */

        try
        {
			// The reply layout is status|pixel count|saturation ratio|comma-separated intensities.
			String sendMessage
				= Integer.toString( PROTOCOL_IDENTIFIER )
				+ "|" + Integer.toString( OPCODE_GET_SPECTRUM )
				+ "|" + Integer.toString( _spectrometerIndexServerSide )
				+ "\r\n";

			byte[] byteArray = sendMessage.getBytes("UTF-8");

			_outputStream.write(byteArray);

			_outputStream.flush();


            /* read reply from compact spectrometer server */
            String reply = null;

            reply = _bufferedReader.readLine();

            if (reply == null)
            {
                return( null );
            }


            /* tokenize the reply from compact spectrometer server */
            StringTokenizer tokenizer = new StringTokenizer( reply, "|" );

            if ( tokenizer.hasMoreTokens() == false )
            {
                return( null );
            }

            String protocolIdentifierString = tokenizer.nextToken();

            if (protocolIdentifierString.compareTo( "0" ) == 0)
            {
                return( null );
            }


            /* read next token from reply to get the number of pixels */

            if ( tokenizer.hasMoreTokens() == false )
            {
                return( null );
            }

			String numberOfPixelString = tokenizer.nextToken();

			int numberOfPixels = Integer.parseInt(numberOfPixelString);


			/* read next token from reply to get the saturation ratio */

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( null );
			}

			String saturationString = tokenizer.nextToken();

			// Saturation is stored before the spectrum part is checked, so a reply whose spectrum
			// is then rejected still updates _saturationRatio.
			_saturationRatio = Double.parseDouble(saturationString);


			/* read next token from reply to get the comma separated spectrum */

			if ( tokenizer.hasMoreTokens() == false )
			{
				return( null );
			}

			String spectrumString = tokenizer.nextToken();


            tokenizer = new StringTokenizer( spectrumString, ",");

            // With "1|3|0.25|10,20,30" the saturation becomes 0.25 and the result {10.0, 20.0,
            // 30.0}; a count above the number of values returns null, and surplus values are
            // dropped.
            if ((numberOfPixels < 0) || (numberOfPixels > tokenizer.countTokens()))
            {
                return( null );
            }

            spectrumPixelArray = new double[numberOfPixels];

            for (int i = 0; i < numberOfPixels; i++)
            {
                if ( tokenizer.hasMoreTokens() == false )
                {
                    return( null );
                }
                
                String token = tokenizer.nextToken();                
                spectrumPixelArray[i] = Double.parseDouble(token);
            }

        }

        catch( UnsupportedEncodingException ex )
        {
            ex.printStackTrace();
            return( null );
        }
        catch( IOException ex )
        {
            return( null );
        }

		return( spectrumPixelArray );
    }

    public boolean isConnected()
    {
        if (_socket == null)
            return false;
        return _socket.isConnected();
    }

	private boolean isSpectrometerDescriptorAvailable( )
	{
		return( _isSpectrometerDescriptorAvailable );
	}

    public boolean nop( )
    {
		try
		{
			// Sends "1|0\r\n" and discards one reply line; true only means that writing and
			// reading threw no IOException, even when readLine returned null at end of stream.
			String sendMessage
				= Integer.toString(PROTOCOL_IDENTIFIER)
				+ "|" + Integer.toString(OPCODE_NOP)
				+ "\r\n";

			byte[] byteArray = sendMessage.getBytes( "UTF-8" );

			_outputStream.write( byteArray );

			_outputStream.flush( );


			/* read and discard reply from compact spectrometer server */
			_bufferedReader.readLine();

			return( true);
		}
		catch( UnsupportedEncodingException ex )
		{
			ex.printStackTrace();

			return( false );
		}
		catch( IOException ex )
		{
			return( false );
		}
    }

    private static String __extern__ = "__extern__\n<init>,()V\n<init>,(Ljava/net/Socket;)V\nisClaimed,()Z\nclaimSpectrometer,(Ljava/lang/String;)Z\nreconnectToHub,(Ljava/lang/String;I)Z\nconnectToHub,(Ljava/lang/String;I)Z\ndisconnect,()V\ndiscoverAllSpectrometers,()I\ngetIPAddress,()Ljava/lang/String;\ngetPort,()I\ngetMaximumIntensity,()I\ngetNumberOfDiscoveredSpectrometers,()I\ngetSerialNumberOfClaimedSpectrometer,()Ljava/lang/String;\ngetSerialNumber,(I)Ljava/lang/String;\ngetTotalNumberOfPixels,()I\ngetWavelengths,()[D\ngetFirmwareVersion,()Ljava/lang/String;\ngetGain,()I\nsetGain,(I)Z\ngetSaturationFromSpectrometer,()D\ngetSaturationRatio,()D\ngetSocket,()Ljava/net/Socket;\ngetSpectrum,()[D\nisConnected,()Z\nnop,()Z\n";
}
