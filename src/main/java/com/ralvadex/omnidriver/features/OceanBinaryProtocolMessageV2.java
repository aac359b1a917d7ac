/*
 * Builds and parses fixed-layout binary messages made of a 44-byte header, an optional payload, a
 * 16-byte checksum slot and a 4-byte footer. One instance holds both request and response fields:
 * setters fill it and toByteStream serializes it. parseHeaderFromByteStream decodes only the
 * header, and parseByteStream builds on it to pull out the payload and checksum and to verify the
 * footer. Data of up to 16 bytes travels in the header's immediate-data field and longer data in
 * the payload; setData, setImmediateData and setPayload clear one when the other is set and keep
 * bytesRemaining equal to payload length plus 20. MessageTypes lists the codes placed in the
 * messageType field.
 */
package com.ralvadex.omnidriver.features;

import com.ralvadex.utilities.ByteRoutines;

/**
 * Fields are protected, and both parse methods assign them directly on a fresh instance rather
 * than through setters, so the bytesRemaining recalculation in setPayload does not run on parsed
 * messages.
 */
public class OceanBinaryProtocolMessageV2 {
    
    // Fields that are standard for both requests and responses
    protected static final byte[] header = { -63, -64 };
    protected short protocolVersion;
    protected short flags;
    protected short errorNumber;
    /**
     * Serialized as four bytes at offsets 8 to 11, usually one of the MessageTypes codes.
     */
    protected int messageType;
    protected int regarding;
    protected byte checksumType;
    /**
     * Count of meaningful bytes in immediateData; setImmediateData keeps it in 0..16 and parsing
     * rejects anything outside that range.
     */
    protected byte immediateDataLength;
    protected byte[] immediateData;
    /**
     * Bytes following the 44-byte header: payload plus 16 checksum plus 4 footer bytes, so at
     * least 20 in a well-formed message; a 100-byte payload gives 120.
     */
    protected int bytesRemaining;

    /**
     * Null means no payload; after parseByteStream it is always non-null, though it may be empty.
     */
    protected byte[] payload = null;
    /**
     * Its length serves as the constant 16 in the size arithmetic, while toByteStream hard-codes
     * 16 for this slot, so the two must stay equal.
     */
    protected byte[] checksum = new byte[16];

    /**
     * Four-byte end marker, written last and checked byte by byte by parseByteStream.
     */
    protected static final byte[] footer = { -59, -60, -61, -62 };

    /**
     * Bit masks tested against the flags field by the isXxxFlagSet methods and ORed in by
     * setAckRequestedFlag.
     */
    public static final int RESPONSE_FLAG = 0x001;
    public static final int ACK_FLAG = 0x0002;
    public static final int ACK_REQUESTED_FLAG = 0x0004;
    public static final int NACK_FLAG = 0x0008;
    public static final int EXCEPTION_FLAG = 0x0010;
	
	/**
	 * 2 marker + 2 version + 2 flags + 2 error + 4 type + 4 regarding + 6 reserved + 1 checksum
	 * type + 1 immediate length + 16 immediate data + 4 bytesRemaining = 44, which is also the
	 * offset where the payload starts.
	 */
	public static final int HEADER_LENGTH_BYTES = 44;
	
	public static final int OBP_SPECTRUM_FIRST_PACKET_BLOCK_SIZE = 512;
	
    /**
     * setPayload(null) sets bytesRemaining to 20 and setImmediateData(null) sets the length to 0,
     * so an untouched message serializes to 64 bytes with an empty payload.
     */
    public OceanBinaryProtocolMessageV2() {
		setPayload(null);
		setImmediateData(null);
	
        setProtocolVersion((short) 0x2000);
	}

    /**
     * Sizes the array up front and fills it with one running index; each write below must advance
     * it exactly once so the footer ends at the last slot.
     */
    public byte[] toByteStream() {

        // header, checksum and footer
        int retvalLength = HEADER_LENGTH_BYTES + 16 + 4;
        // A 20-byte payload gives 44 + 16 + 4 + 20 = 84 bytes.
        if (null != payload) {
            retvalLength += payload.length;
        }

        byte[] retval = new byte[retvalLength];
        int retvalIdx = 0;
        
        for (int i = 0; i < header.length; i++) {
            retval[retvalIdx++] = header[i];
        }
        
        // Each 16-bit field goes out low byte first, and parseHeaderFromByteStream reads it back
        // in the same order.
        retval[retvalIdx++] = ByteRoutines.getLowByte(protocolVersion);
        retval[retvalIdx++] = ByteRoutines.getHighByte(protocolVersion);
        
        retval[retvalIdx++] = ByteRoutines.getLowByte(flags);
        retval[retvalIdx++] = ByteRoutines.getHighByte(flags);
        
        retval[retvalIdx++] = ByteRoutines.getLowByte(errorNumber);
        retval[retvalIdx++] = ByteRoutines.getHighByte(errorNumber);
        
        // 32-bit fields go out low word first, each word low byte first, so the four bytes appear
        // in rising significance at offsets 8 to 11.
        retval[retvalIdx++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(messageType));
        retval[retvalIdx++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(messageType));
        retval[retvalIdx++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(messageType));
        retval[retvalIdx++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(messageType));
        
        retval[retvalIdx++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(regarding));
        retval[retvalIdx++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(regarding));
        retval[retvalIdx++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(regarding));
        retval[retvalIdx++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(regarding));
        
        // Offsets 16 to 21 are zero-filled; the parser skips them.
        for (int i = 0; i < 6; i++) {
            retval[retvalIdx++] = 0; // reserved
        }
            
        // Offsets 22 and 23; immediateDataLength is written as stored and not recomputed from the
        // immediateData array.
        retval[retvalIdx++] = checksumType;
        retval[retvalIdx++] = immediateDataLength;
        
        int immediateCopied = 0;
        // Copies at most 16 bytes, so a longer array is truncated; a 5-byte array fills offsets 24
        // to 28 and the loop below zeroes 29 to 39.
        if (null != immediateData) {
            for (int i = 0; (i < 16) && (i < immediateData.length); i++) {
                retval[retvalIdx++] = immediateData[i];
                immediateCopied++;
            }
        }
        
        // Padding always completes the 16-byte field, so bytesRemaining lands at offset 40
        // whatever immediateData holds.
        for (int i = immediateCopied; i < 16; i++) {
            retval[retvalIdx++] = 0;
        }
            
        // Offsets 40 to 43; the value is written as stored, so it must match the payload actually
        // written, which setPayload ensures unless setBytesRemaining overrode it.
        retval[retvalIdx++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord(bytesRemaining));
        retval[retvalIdx++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord(bytesRemaining));
        retval[retvalIdx++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord(bytesRemaining));
        retval[retvalIdx++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord(bytesRemaining));
        
        // The payload begins at offset 44, directly after the header.
        if (null != payload) {
            for (int i = 0; i < payload.length; i++) {
                retval[retvalIdx++] = payload[i];
            }
        }
        
        // The checksum slot is filled with zeros; the checksum field is not read here.
        for (int i = 0; i < 16; i++) {
            retval[retvalIdx++] = (byte)0; // checksum
        }
            
        // After the footer, retvalIdx equals retvalLength.
        for (int i = 0; i < footer.length; i++) {
            retval[retvalIdx++] = footer[i];
        }
        
        return retval;
    }

    /**
     * Reads only the first 44 bytes, so it can check a header before the rest arrives; a null
     * array fails with NullPointerException at message.length.
     */
    public static OceanBinaryProtocolMessageV2 parseHeaderFromByteStream(byte[] message) {
        OceanBinaryProtocolMessageV2 retval = new OceanBinaryProtocolMessageV2();
        
        // Sanity-check the size
        if (message.length < HEADER_LENGTH_BYTES) {
            // The length is checked before anything else, so every index up to 43 used below is in
            // range.
            throw new IllegalArgumentException("Input is too short, need " + HEADER_LENGTH_BYTES + " bytes, got " + message.length);
        }
        
        // Look for the message header
        if ((header[0] != message[0]) || (header[1] != message[1])) {
            throw new IllegalArgumentException("Could not find message header");
        }
        
        // Copy in the values for later processing
        retval.protocolVersion = ByteRoutines.makeWord(message[3], message[2]);
        retval.flags = ByteRoutines.makeWord(message[5], message[4]);
        retval.errorNumber = ByteRoutines.makeWord(message[7], message[6]);
        retval.messageType = ByteRoutines.makeDWord(message[11], message[10], message[9], message[8]);
        retval.regarding = ByteRoutines.makeDWord(message[15], message[14], message[13], message[12]);
        // skip over 6 bytes of reserved data
        
        retval.checksumType = message[22];
        retval.immediateDataLength = message[23];
        // The byte is signed, so a raw value of 0x80 or above reads as negative and is rejected
        // here before it can size the array below.
        if ((retval.immediateDataLength < 0) || (retval.immediateDataLength > 16)) {
            throw new IllegalArgumentException("Invalid immediate data length field (" + retval.immediateDataLength + ")");
        }
        // The array holds exactly immediateDataLength bytes, not the full 16, so trailing padding
        // is dropped; a length of 3 copies offsets 24 to 26.
        retval.immediateData = new byte[retval.immediateDataLength];
        for (int i = 0; i < retval.immediateData.length; i++) {
            retval.immediateData[i] = message[i + 24];
        }
        
        retval.bytesRemaining = ByteRoutines.makeDWord(message[43], message[42], message[41], message[40]);
        
        // A value below 20 cannot hold the checksum and footer; a value with the top bit set is
        // negative as an int and fails here too.
        if (retval.bytesRemaining < (retval.checksum.length + footer.length)) {
            throw new IllegalArgumentException("Invalid bytes remaining field (" + retval.bytesRemaining + ")");
        }
        
        return retval;
    }

    /**
     * Requires the whole message: header, then bytesRemaining bytes of payload, checksum and
     * footer; any bytes past that end are ignored.
     */
    public static OceanBinaryProtocolMessageV2 parseByteStream(byte[] message) {
        OceanBinaryProtocolMessageV2 retval = OceanBinaryProtocolMessageV2.parseHeaderFromByteStream(message);
        
        // Comparing against the length minus 44, rather than adding 44 to bytesRemaining, avoids
        // int overflow for huge values; the long cast in the message serves the same purpose.
        if (retval.bytesRemaining > (message.length - HEADER_LENGTH_BYTES)) {
            throw new IllegalArgumentException("Input is too short, need " + ((long) HEADER_LENGTH_BYTES + retval.bytesRemaining) + " bytes, got " + message.length);
        }
        
        // Copy out the payload data
        retval.payload = new byte[retval.bytesRemaining - retval.checksum.length - footer.length];
        
        // The payload is bytesRemaining minus 20 bytes; with bytesRemaining of 20 it is empty, the
        // checksum sits at 44 to 59 and the footer at 60 to 63.
        int messageIdx = HEADER_LENGTH_BYTES; // payload starts right after the header
        for (int i = 0; i < retval.payload.length; i++) {
            retval.payload[i] = message[messageIdx++];
        }
        
        // The checksum bytes are stored as received and not verified.
        for (int i = 0; i < retval.checksum.length; i++) {
            retval.checksum[i] = message[messageIdx++];
        }
            
        // Any mismatch in the four footer bytes rejects the message after the payload has already
        // been copied.
        for (int i = 0; i < footer.length; i++) {
            if (footer[i] != message[messageIdx++]) {
                throw new IllegalArgumentException("Could not find message footer");
            }
        }
            
        return retval;
    }
	
	/**
	 * Immediate data takes precedence whenever its length is nonzero; otherwise the payload is
	 * returned, and failing both a new empty array, never null.
	 */
	public byte[] getData() {
		if ((null != immediateData) && (0 != immediateDataLength)) {
			return immediateData;
		}
		
		// bytesRemaining greater than 20 means the payload is non-empty when bytesRemaining came
		// from setPayload or from parsing.
		if ((null != payload) && ((checksum.length + footer.length) < bytesRemaining)) {
			return payload;
		}
		
		return new byte[0];
	}
	
	public int getBytesRemaining() {
		return bytesRemaining;
	}
	
	public byte getChecksumType() {
		return checksumType;
	}
	
    public short getErrno() {
        return errorNumber;
    }
    
	public short getFlags() {
		return flags;
	}

	/**
	 * Returns the stored array itself, so changing it changes what toByteStream writes.
	 */
	public byte[] getImmediateData() {
		return immediateData;
	}

	/**
	 * Can differ from getImmediateData().length when setImmediateDataLength was called or an array
	 * longer than 16 bytes was set.
	 */
	public byte getImmediateDataLength() {
		return immediateDataLength;
	}
	
	public int getMessageType() {
		return messageType;
	}
	
	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getPayload() {
		return payload;
	}
	
	public short getProtocolVersion() {
		return protocolVersion;
	}
	
	public int getRegarding() {
		return regarding;
	}
	
	/**
	 * Overrides the computed value; a later setPayload or setImmediateData call with non-null data
	 * recomputes it.
	 */
	public void setBytesRemaining(int bytesRemaining) {
		this.bytesRemaining = bytesRemaining;
	}
	
	public void setChecksumType(byte checksumType) {
		this.checksumType = checksumType;
	}

    public void setErrorNumber(short errorNumber) {
        this.errorNumber = errorNumber;
    }
    
	public void setFlags(short flags) {
		this.flags = flags;
	}
	
    /**
     * ORs the bit in and leaves the others untouched; only setFlags can clear it again.
     */
    public void setAckRequestedFlag() {
        this.flags |= ACK_REQUESTED_FLAG;
    }
    
    /**
     * True when the NACK bit (0x0008) is set, whatever the other bits are.
     */
    public boolean isNackFlagSet() {
        if (0 != (this.flags & NACK_FLAG)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * True when the ACK bit (0x0002) is set.
     */
    public boolean isAckFlagSet() {
        if (0 != (this.flags & ACK_FLAG)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * True when the lowest bit (0x0001) is set.
     */
    public boolean isResponseFlagSet() {
        if (0 != (this.flags & RESPONSE_FLAG)) {
            return true;
        } else {
            return false;
        }
    }
	
	/**
	 * 16 bytes is the boundary: a 16-byte array becomes immediate data and a 17-byte array becomes
	 * payload; null clears both and resets bytesRemaining to 20.
	 */
	public void setData(byte[] data) {
		if ((null == data) || (data.length <= 16)) {
			setImmediateData(data);
			setPayload(null);
		} else {
			// setPayload with a non-empty array calls setImmediateData(null), so old immediate
			// data is cleared.
			setPayload(data);
		}
	}
	
	/**
	 * Stores the array itself; setting non-null immediate data also clears the payload.
	 */
	public void setImmediateData(byte[] immediateData) {
		this.immediateData = immediateData;
		if (null != immediateData) {
			if (immediateData.length <= 16) {
				this.immediateDataLength = (byte)immediateData.length;
			} else {
				// An array longer than 16 bytes is kept whole, but its length is capped at 16, and
				// toByteStream copies only its first 16 bytes.
				this.immediateDataLength = (byte)16;
			}

			// Resets bytesRemaining to 20; there is no mutual recursion because setPayload(null)
			// does not call back into this method.
			setPayload(null);
		} else {
			this.immediateDataLength = (byte)0;
		}
	}
	
	/**
	 * Bypasses the 0..16 cap; toByteStream writes the value as is, and parsing rejects anything
	 * above 16.
	 */
	public void setImmediateDataLength(byte immediateDataLength) {
		this.immediateDataLength = immediateDataLength;
	}
	
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

	/**
	 * Stores the array itself and keeps bytesRemaining consistent with it.
	 */
	public void setPayload(byte[] payload) {
		this.payload = payload;
		if (null != payload) {
			// A 100-byte payload gives 100 + 16 + 4 = 120.
			bytesRemaining = payload.length + checksum.length + footer.length;
			// An empty array leaves immediate data in place with bytesRemaining at 20, so getData
			// still returns the immediate data.
			if (payload.length > 0) {
				this.setImmediateData(null);
			}
		} else {
			// With no payload only the checksum and footer follow the header, so the value is 20.
			bytesRemaining = checksum.length + footer.length;
		}
	}
	
	public void setProtocolVersion(short protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	
	public void setRegarding(int regarding) {
		this.regarding = regarding;
	}
	
	// Message type codes of the Ocean Binary Protocol.
	public static class MessageTypes {
	
		/**
		 * Each code is stored through setMessageType and written as four bytes at offsets 8 to 11.
		 */
		public static final int OBP_RESET = 0x00000000;
		public static final int OBP_GET_HW_REVISION = 0x00000002;
		public static final int OBP_GET_PROC1_FW_VERSION = 0x00000004;
		public static final int OBP_GET_PROC2_FW_VERSION = 0x00000005;
		public static final int OBP_GET_PROC3_FW_VERSION = 0x00000005;
		public static final int OBP_GET_FPGA_FW_VERSION = 0x00000005;		
		
		public static final int OBP_GET_ORIG_VID = 0x00000600;
		public static final int OBP_GET_CURRENT_VID = 0x00000601;
		public static final int OBP_SET_CURRENT_VID = 0x00000602;
		public static final int OBP_GET_ORIG_PID = 0x00000603;
		public static final int OBP_GET_CURRENT_PID = 0x00000604;
		public static final int OBP_SET_CURRENT_PID = 0x00000605;
		public static final int OBP_GET_ORIG_MFG = 0x00000606;
		public static final int OBP_GET_ORIG_MODEL = 0x00000607;
		public static final int OBP_GET_MFG_STRING = 0x00000608;
		public static final int OBP_SET_MFG_STRING = 0x00000609;
		public static final int OBP_GET_MODEL_STRING = 0x0000060A;
		public static final int OBP_SET_MODEL_STRING = 0x0000060B;
		
		public static final int OBP_GET_SERIAL_NUMBER = 0x00000100;
		public static final int OBP_SET_SERIAL_NUMBER = 0x00000101;

		public static final int OBP_GET_CLOCK_VALUE = 0x00000400;
		public static final int OBP_SET_CLOCK_VALUE = 0x00000410;

		public static final int OBP_GET_NET_IFACE_COUNT = 0x00000900;
		public static final int OBP_GET_NET_IFACE_TYPE = 0x00000901;
		public static final int OBP_GET_NET_IFACE_ENABLED = 0x00000902;
		public static final int OBP_TEST_NET_IFACE_SELF = 0x00000903;
		public static final int OBP_SAVE_NET_IFACE_CONFIG = 0x00000911;
		public static final int OBP_SET_NET_IFACE_ENABLED = 0x00000912;
		
		public static final int OBP_GET_NET_ETHER_GIGABIT_ENABLE = 0x00000920;
		public static final int OBP_SET_NET_ETHER_GIGABIT_ENABLE = 0x00000930;
		public static final int OBP_GET_NET_ETHER_MAC_ADDR = 0x00000940;
		public static final int OBP_SET_NET_ETHER_MAC_ADDR = 0x00000950;
		
		public static final int OBP_GET_NET_WIFI_SSID = 0x00000960;
		public static final int OBP_GET_NET_WIFI_MODE = 0x00000961;
		public static final int OBP_GET_NET_WIFI_SECURITY = 0x00000962;
		public static final int OBP_SET_NET_WIFI_SSID = 0x00000970;
		public static final int OBP_SET_NET_WIFI_MODE = 0x00000971;
		public static final int OBP_SET_NET_WIFI_SECURITY = 0x00000972;
		public static final int OBP_SET_NET_WIFI_PASSPHRASE = 0x00000973;
		
		public static final int OBP_GET_NET_SERVER_ENABLE = 0x00000980;
		public static final int OBP_GET_NET_SERVER_ADDR_RANGE = 0x00000981;
		public static final int OBP_SET_NET_SERVER_ENABLE = 0x00000990;
		public static final int OBP_SET_NET_SERVER_ADDR_RANGE = 0x00000991;
		
		public static final int OBP_GET_NET_IPV4_DHCP_ENABLED = 0x00000A00;
		public static final int OBP_GET_NET_IPV4_ADDR_COUNT = 0x00000A01;
		public static final int OBP_GET_NET_IPV4_ADDR = 0x00000A02;
		public static final int OBP_GET_NET_IPV4_DEFAULT_GW = 0x00000A08;
		public static final int OBP_SET_NET_IPV4_DHCP_ENABLED = 0x00000A10;
		public static final int OBP_DELETE_NET_IPV4_ADDR = 0x00000A11;
		public static final int OBP_ADD_NET_IPV4_ADDR = 0x00000A12;
		public static final int OBP_SET_NET_IPV4_DEFAULT_GW = 0x00000A18;
		
		public static final int OBP_GET_NET_IPV4_MULTICAST_ENABLE = 0x00000A80;
		public static final int OBP_GET_NET_IPV4_MULTICAST_ADDR = 0x00000A81;
		public static final int OBP_GET_NET_IPV4_MULTICAST_PORT = 0x00000A82;
		public static final int OBP_GET_NET_IPV4_MULTICAST_TTL = 0x00000A83;
		public static final int OBP_SET_NET_IPV4_MULTICAST_ENABLE = 0x00000A90;
		public static final int OBP_SET_NET_IPV4_MULTICAST_ADDR = 0x00000A91;
		public static final int OBP_SET_NET_IPV4_MULTICAST_PORT = 0x00000A92;
		public static final int OBP_SET_NET_IPV4_MULTICAST_TTL = 0x00000A93;
		
		public static final int OBP_GET_BLUETOOTH_ENABLE = 0x00000F00;
		public static final int OBP_GET_BLUETOOTH_ACCESS_CODE = 0x00000F02;
		public static final int OBP_SET_BLUETOOTH_ENABLE = 0x00000F10;
		public static final int OBP_SET_BLUETOOTH_PIN = 0x00000F11;
		public static final int OBP_SET_BLUETOOTH_ACCESS_CODE = 0x00000F12;
		public static final int OBP_GET_BLUETOOTH_MAX_PAIRED = 0x00000F20;
		public static final int OBP_GET_BLUETOOTH_PAIRED = 0x00000F21;
		public static final int OBP_GET_BLUETOOTH_MAC_PAIRED = 0x00000F22;
		public static final int OBP_DELETE_BLUETOOTH_MAC = 0x00000F32;
		public static final int OBP_SET_BLUETOOTH_DISCOVER_MODE = 0x00000F33;
		public static final int OBP_SET_BLUETOOTH_NV_PERSIST = 0x00000FD0;
		public static final int OBP_GET_BLUETOOTH_ADDRESS = 0x00000FE0;
		public static final int OBP_GET_BLUETOOTH_DEVICE_NAME = 0x00000FE1;
		public static final int OBP_GET_BLUETOOTH_COMM_NUMBER = 0x00000FE2;
		public static final int OBP_GET_BLUETOOTH_PORT_NUMBER = 0x00000FE3;
		
		/**
		 * From here many codes use the upper 16 bits; 0x00100000 has a low word of 0 and a high
		 * word of 0x0010, written at offsets 10 and 11.
		 */
		public static final int OBP_ABORT_ACQUISITION = 0x00100000;
		public static final int OBP_GET_BUFFER_ENABLE = 0x00100800;
		public static final int OBP_SET_BUFFER_ENABLE = 0x00100810;
		public static final int OBP_GET_MAXIMUM_BUFFER_SIZE = 0x00100820;
		public static final int OBP_GET_CURRENT_BUFFER_SIZE = 0x00100822;
		public static final int OBP_CLEAR_BUFFER = 0x00100830;
		public static final int OBP_REMOVE_OLDEST_SPECTRA = 0x00100831;
		public static final int OBP_SET_CURRENT_BUFFER_SIZE = 0x00100832;
		public static final int OBP_GET_NUMBER_OF_BUFFERED_SPECTRA = 0x00100900;
		public static final int OBP_START_ACQUISITION = 0x00100902;
		public static final int OBP_GET_SPECTRUM_AND_META = 0x00001C00;
		public static final int OBP_GET_BUFFERED_32BIT_SPEC_AND_META = 0x00100928;
		public static final int OBP_GET_SPECTRUM_NOW = 0x00101000;
		public static final int OBP_GET_RAW_SPECTRUM_NOW = 0x00101100;
		public static final int OBP_GET_MAX_ADC_COUNTS = 0x00001D00;
		public static final int OBP_GET_ITIME_USEC = 0x00000C00;
		public static final int OBP_GET_ITIME_MIN_USEC = 0x00110001;
		public static final int OBP_GET_ITIME_MAX_USEC = 0x00110002;
		public static final int OBP_GET_ITIME_STEP_USEC = 0x00000C02;
		public static final int OBP_SET_ITIME_USEC = 0x00000C01;
		public static final int OBP_GET_TRIG_MODE = 0x00000D00;
		public static final int OBP_GET_ALL_TRIGGER_MODES = 0x00000D02;
		public static final int OBP_GET_BACK_TO_BACK = 0x00110102;
		public static final int OBP_SET_TRIG_MODE = 0x00000D01;
		public static final int OBP_SET_BACK_TO_BACK = 0x00110112;
		public static final int OBP_SPECTROMETER_SIMULATE_TRIGGER = 0x00110120;
		public static final int OBP_GET_PIXEL_RANGE = 0x00000E00;
		public static final int OBP_GET_ACT_PIXEL_RANGES = 0x00000E01;
		public static final int OBP_GET_ODC_PIXEL_RANGES = 0x00000E02;
		public static final int OBP_GET_EOC_PIXEL_RANGES = 0x00000E03;
		public static final int OBP_GET_BINNING_FACTOR = 0x00110280;
		public static final int OBP_GET_MAX_BINNING_FACTOR = 0x00110281;
		public static final int OBP_GET_DEFAULT_BINNING = 0x00110285;
		public static final int OBP_SET_BINNING_FACTOR = 0x00110290;
		public static final int OBP_SET_DEFAULT_BINNING = 0x00110295;
		public static final int OBP_GET_LAMP_ENABLE = 0x00000F00;
		public static final int OBP_SET_LAMP_ENABLE = 0x00000F01;
		public static final int OBP_GET_TRIG_DELAY_USEC = 0x00110500;
		public static final int OBP_GET_TRIG_DELAY_MIN_USEC = 0x00110501;
		public static final int OBP_GET_TRIG_DELAY_MAX_USEC = 0x00110502;
		public static final int OBP_GET_TRIG_DELAY_STP_USEC = 0x00110503;
		public static final int OBP_SET_TRIG_DELAY_USEC = 0x00110510;
		public static final int OBP_GET_SHUTTER_USABLE = 0x00110601;
		public static final int OBP_SET_SHUTTER = 0x00110610;
		public static final int OBP_SET_SHUTTER_USABLE = 0x00110611;		
		public static final int OBP_GET_SCANS_AVERAGE = 0x00001C04;
		public static final int OBP_SET_SCANS_AVERAGE = 0x00001C05;
		
		public static final int OBP_GET_WL_COEFF = 0x00001100;
		public static final int OBP_SET_WL_COEFF = 0x00001101;
		
		public static final int OBP_GET_NL_COEFF = 0x00001200;
		public static final int OBP_SET_NL_COEFF = 0x00001201;
		
		public static final int OBP_GET_IRRAD_CAL_AT = 0x00001300;
		public static final int OBP_GET_IRRAD_CAL_ALL = 0x00001302;
		public static final int OBP_GET_IRRAD_CAL_COLL_AREA = 0x00001304;
		public static final int OBP_SET_IRRAD_CAL_AT = 0x00001301;
		public static final int OBP_SET_IRRAD_CAL_ALL = 0x00001303;
		public static final int OBP_SET_IRRAD_CAL_COLL_AREA = 0x00001305;		
		
		public static final int OBP_GET_STRAY_COEFF = 0x00183101;
		public static final int OBP_SET_STRAY_COEFF = 0x00183111;
		
		public static final int OBP_GET_HOT_PIXEL_INDICES = 0x00001500;
		public static final int OBP_SET_HOT_PIXEL_INDICES = 0x00001501;		
		
		public static final int OBP_GET_MAX_SATURATE_LEVEL = 0x00001D00;
		public static final int OBP_GET_SATURATE_LEVEL = 0x00001D01;
		public static final int OBP_GET_BASE_OFFSET_LEVEL= 0x00001D03;
		public static final int OBP_SET_SATURATE_LEVEL = 0x00001D02;
		public static final int OBP_SET_BASE_OFFSET_LEVEL = 0x00001D04;		
		
		public static final int OBP_GET_OFFSET_COUNT = 0x001010C0;
		public static final int OBP_GET_REFERENCE_COUNT = 0x001010C1;
		public static final int OBP_SET_OFFSET_COUNT = 0x001010D0;
		public static final int OBP_SET_REFERENCE_COUNT = 0x001010D1;
		public static final int OBP_GET_OFFSET_CONSTRAINTS = 0x001010C2;
		public static final int OBP_GET_REFERENCE_CONSTRAINTS = 0x001010C3;
		
		public static final int OBP_GET_BENCH_ID = 0x00000800;
		public static final int OBP_SET_BENCH_ID = 0x00000801;
		public static final int OBP_GET_BENCH_SERIAL_NUMBER = 0x00000802;
		public static final int OBP_SET_BENCH_SERIAL_NUMBER = 0x00000803;		
		public static final int OBP_GET_SLIT_WIDTH_MICRONS = 0x00000804;
		public static final int OBP_SET_SLIT_WIDTH_MICRONS = 0x00000805;
		public static final int OBP_GET_FIBER_DIAMETER_MICRONS = 0x00000806;
		public static final int OBP_SET_FIBER_DIAMETER_MICRONS = 0x00000807;		
		public static final int OBP_GET_GRATING = 0x00000808;
		public static final int OBP_SET_GRATING = 0x00000809;	
        public static final int OBP_GET_FILTER = 0x0000080A;
        public static final int OBP_SET_FILTER = 0x0000080B;
        public static final int OBP_GET_COATING = 0x0000080C;
        public static final int OBP_SET_COATING = 0x0000080D;        
		
		public static final int OBP_GET_DETECTOR_SERIAL_NUMBER = 0x00000800;
		public static final int OBP_SET_DETECTOR_SERIAL_NUMBER = 0x00000800;	
		
		
		public static final int OBP_GET_GPIO_COUNT = 0x00001600;
		public static final int OBP_GET_GPIO_OUTPUT_ENABLE = 0x00001601;
		public static final int OBP_SET_GPIO_OUTPUT_ENABLE = 0x00001602;
		public static final int OBP_GET_GPIO_VALUE = 0x00001603;
		public static final int OBP_SET_GPIO_VALUE = 0x00001604;
		
		/**
		 * 0x00280000 sends zeros at offsets 8 and 9 and the high word 0x0028 at offsets 10 and 11.
		 */
		public static final int OBP_GET_EGPIO_COUNT = 0x00280000;
		public static final int OBP_GET_EGPIO_MODES = 0x00280001;
		public static final int OBP_GET_EGPIO_MODE = 0x00280002;
		public static final int OBP_SET_EGPIO_MODE = 0x00280012;
		public static final int OBP_GET_EGPIO_VECTOR = 0x00284000;
		public static final int OBP_GET_EGPIO_VALUE = 0x00284001;
		public static final int OBP_SET_EGPIO_VECTOR = 0x00284010;
		public static final int OBP_SET_EGPIO_VALUE = 0x00284011;
		
		public static final int OBP_GET_SINGLE_STROBE_DELAY = 0x00001700;
		public static final int OBP_GET_SINGLE_STROBE_WIDTH = 0x00001702;
		public static final int OBP_GET_SINGLE_STROBE_ENABLE = 0x00001704;
		public static final int OBP_GET_SINGLE_STROBE_MIN_DELAY = 0x00300003;
		public static final int OBP_GET_SINGLE_STROBE_MAX_DELAY = 0x00300004;
		public static final int OBP_GET_SINGLE_STROBE_STP_DELAY = 0x00300005;
		public static final int OBP_GET_SINGLE_STROBE_MIN_WIDTH = 0x00300006;
		public static final int OBP_GET_SINGLE_STROBE_MAX_WIDTH = 0x00300007;
		public static final int OBP_GET_SINGLE_STROBE_STP_WIDTH = 0x00300008;
		public static final int OBP_SET_SINGLE_STROBE_DELAY = 0x00001701;
		public static final int OBP_SET_SINGLE_STROBE_WIDTH = 0x00001703;
		public static final int OBP_SET_SINGLE_STROBE_ENABLE = 0x00001705;
		
		public static final int OBP_GET_CONT_STROBE_PERIOD = 0x00001800;
		public static final int OBP_GET_CONT_STROBE_ENABLE = 0x00001802;
		public static final int OBP_GET_CONT_STROBE_MIN = 0x00310002;
		public static final int OBP_GET_CONT_STROBE_MAX = 0x00310003;
		public static final int OBP_GET_CONT_STROBE_STEP = 0x00310004;
		public static final int OBP_GET_CONT_STROBE_WIDTH = 0x00310005;
		public static final int OBP_SET_CONT_STROBE_PERIOD = 0x00001801;
		public static final int OBP_SET_CONT_STROBE_ENABLE = 0x00001803;
		public static final int OBP_SET_CONT_STROBE_WIDTH = 0x00310015;		
		
		public static final int OBP_GET_NUM_TEMP_SENSORS = 0x00001900;
		public static final int OBP_GET_TEMPERATURE = 0x00001901;
		
		public static final int OBP_GET_TEC_ENABLE = 0x00420000;
        public static final int OBP_GET_TEC_SETPOINT = 0x00420001;
        public static final int OBP_GET_TEC_TEMPERATURE = 0x00420004;
        public static final int OBP_SET_TEC_ENABLE = 0x00420010;
        public static final int OBP_SET_TEC_SETPOINT = 0x00420011;		
		
		public static final int OBP_GET_NUM_SPI_BUSES = 0x00500000;
		public static final int OBP_GET_NUM_CHIP_SELECTS = 0x00500001;
		public static final int OBP_GET_MAX_MASTER_FREQ = 0x00500002;
		public static final int OBP_GET_MAX_SLAVE_FREQ = 0x00500003;
		public static final int OBP_SPI_DUPLEX_TRANSFER = 0x00500010;
		public static final int OBP_SAVE_SPI_SETTINGS = 0x00500020;
		public static final int OBP_SET_SPI_CLK_SPEED = 0x00500090;
		public static final int OBP_GET_SPI_CONTROL_MODE = 0x00500100;
		public static final int OBP_GET_SPI_TRANSFER_MODE = 0x00500101;
		public static final int OBP_GET_SPI_POLARITY = 0x00500102;
		public static final int OBP_GET_SPI_DELAY = 0x00500103;
		public static final int OBP_GET_SPI_WAIT_STATE = 0x00500104;
		public static final int OBP_SET_SPI_CONTROL_MODE = 0x00500110;
		public static final int OBP_SET_SPI_TRANSFER_MODE = 0x00500111;
		public static final int OBP_SET_SPI_POLARITY = 0x00500112;
		public static final int OBP_SET_SPI_DELAY = 0x00500113;
		public static final int OBP_SET_SPI_WAIT_STATE = 0x00500114;		

		public static final int OBP_I2C_RECEIVE = 0x00600010;
		public static final int OBP_I2C_SEND = 0x00600020;
		public static final int OBP_I2C_SEND_FX = 0x00600000;		
		
		/**
		 * Codes here have nonzero bytes in both words; 0x00810021 writes 0x21, 0x00, 0x81, 0x00 at
		 * offsets 8 to 11.
		 */
		public static final int OBP_GET_LIGHT_SOURCE_ENABLE = 0x00810021;
		public static final int OBP_SET_LIGHT_SOURCE_ENABLE = 0x00810031;
		public static final int OBP_GET_LIGHT_SOURCE_INTENSITY = 0x00810041;
		public static final int OBP_SET_LIGHT_SOURCE_INTENSITY = 0x00810051;		
		
		public static final int OBP_GET_DETECTOR_TYPE = 0x001C0000;
		public static final int OBP_SET_DETECTOR_TYPE = 0x001C0010;		
		
		/**
		 * The values 0x001D0000 to 0x001D0004 share the high word 0x001D and differ only in the
		 * byte at offset 8.
		 */
		public static final int OBP_GET_BATTERY_LEVEL = 0x001D0000;
		public static final int OBP_GET_BATTERY_STATUS = 0x001D0001;
		public static final int OBP_GET_BATTERY_TEMPERATURE = 0x001D0002;
		public static final int OBP_GET_BATTERY_VOLTAGE = 0x001D0003;
		public static final int OBP_SET_BATTERY_DEPLETE = 0x001D0004;

	}	
}
