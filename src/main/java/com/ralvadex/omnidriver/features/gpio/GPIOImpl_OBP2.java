/*
 * Controls a device's GPIO pins through an OceanBinaryProtocolProvider. Reads query the value word
 * or the output-enable word. Writes send an 8-byte payload holding the new 16-bit word and a mask
 * with one bit per pin. Single-bit setters read the word from the device, change one bit and write
 * the whole word back, so each costs two exchanges and is not one atomic device step. BitSet
 * arguments and results are converted to and from that word. Mux reads always come back clear, and
 * mux writes are ignored.
 */
package com.ralvadex.omnidriver.features.gpio;

import com.ralvadex.omnidriver.features.OceanBinaryProtocolMessageV2;
import com.ralvadex.omnidriver.interfaces.OceanBinaryProtocolProvider;
import com.ralvadex.omnidriver.interfaces.USBInterface;
import com.ralvadex.utilities.ByteRoutines;

import java.io.IOException;
import java.util.BitSet;

public class GPIOImpl_OBP2 extends GPIOImpl
{
    protected int numberOfPins;
    private int bitmask;
    protected OceanBinaryProtocolProvider device;
    
    public GPIOImpl_OBP2( OceanBinaryProtocolProvider obp, USBInterface usbInt, int numberOfGPIO )
    {
    	super( usbInt, numberOfGPIO );
    	this.numberOfPins = numberOfGPIO;
    	this.device = obp;
    	
    	this.bitmask = 0x0000;
    	// Sets the low numberOfPins bits: 4 pins give 0x000F and 10 pins give 0x03FF. Only the low
    	// 16 bits reach the payload.
    	for( int i = 0; i < numberOfPins; i++ )
    	{
    		this.bitmask |= ( 1 << i );
    	}
    }
    
    /**
     * Clears bits above the pin count; with 4 pins, 0xFFFF becomes 0x000F.
     */
    protected short formatGPIO( short gpio )
    {
        return (short) ( gpio & bitmask );
    }
    
    /**
     * Copies bit i of the word into the set for each i below length; higher bits are dropped. Bit
     * 15 still works, because the sign-extended int keeps 0x8000 positive after the mask.
     */
    private static BitSet createBitSet( short bits, int length )
    {
        BitSet bs = new BitSet( length );
        
        for( int i = 0; i < length; i++ )
        {
            bs.set( i, ( (bits & (1<<i) ) > 0 ) );
        }
        
        return bs;
    }
    
    /**
     * length() is one past the highest set bit, so an empty set gives 0 and {0,2} gives 0x0005.
     * Any set bit at index 16 or above throws.
     */
    private static short bitSetToShort( BitSet bs )
    {
        short retval = 0;
                
        if( bs.length() > 16)
        {
            throw new IllegalArgumentException("BitSet too large for 16 bit field (" + bs.length() + " > 16)");
        }
                
        for( int i = 0; i < bs.length(); i++ )
        {
            if( bs.get(i) )
            {
                retval |= ( 1 << i );
            }
        }
        
        return retval;
    }
    
    private short readValueBits() throws IOException
    {
        short value = 0;
        byte[] data = this.device.queryDevice( OceanBinaryProtocolMessageV2.MessageTypes.OBP_GET_GPIO_VALUE, null );
        
        // A null or empty reply reads as 0, so every pin is clear. data[0] is the low byte and
        // data[1], when present, the high byte.
        if( null == data || data.length < 1 )
            return 0;
        
        // A one-byte reply uses 0 as its high byte; the bytes {0x05,0x01} give 0x0105.
        value = ByteRoutines.makeWord( ( data.length > 1 ) ? data[1] : (byte) 0x00, data[0] );
        return value;
    }
    
    private short readDirectionBits() throws IOException
    {
        short direction = 0;
        byte[] data = this.device.queryDevice( OceanBinaryProtocolMessageV2.MessageTypes.OBP_GET_GPIO_OUTPUT_ENABLE, null );
        
        // As with the value word, a null or empty reply reads as 0, with every output enable
        // clear.
        if( null == data || data.length < 1 )
            return 0;
        
        direction = ByteRoutines.makeWord( ( data.length > 1 ) ? data[1] : (byte) 0x00, data[0] );
        return direction;
    }
    
    @Override
    public BitSet getValueBits() throws IOException
    {
        return createBitSet( readValueBits(), numberOfPins );
    }
    
    @Override
    public int getValueBit( int bitNumber ) throws IOException
    {
        BitSet bitset = this.getValueBits();
        // Bits at or above numberOfPins always read 0, because createBitSet never sets them.
        return ( bitset.get(bitNumber) ? 1 : 0 );
    }
    
    @Override
    public void setValueAllBits( BitSet bitSet ) throws IOException
    {
        // An oversized BitSet throws IllegalArgumentException here, before anything is sent.
        short value = bitSetToShort( bitSet );
        setValueBitmask( value );
    }

    @Override
    public void setValueBitmask( short value ) throws IOException
    {
        // Bytes 0-1 hold the value low byte first, bytes 4-5 hold the pin mask, and bytes 2-3 and
        // 6-7 stay zero. The value is sent unmasked.
        byte[] payload = new byte[8];
        
        payload[0] = ByteRoutines.getLowByte( value );
        payload[1] = ByteRoutines.getHighByte( value );
        payload[4] = ByteRoutines.getLowByte( (short) this.bitmask );
        payload[5] = ByteRoutines.getHighByte( (short) this.bitmask );
        
        boolean success = device.sendCommandToDevice( OceanBinaryProtocolMessageV2.MessageTypes.OBP_SET_GPIO_VALUE, payload );
	    if( false == success )
	    {
	        // A false return from the device becomes an IOException, and the pin state is then
	        // unknown.
	        throw new IOException("Failed to set GPIO value bits.");
	    }
    }
    
    @Override
    public void setValueBit( int bit, boolean value ) throws IOException
    {
        // Read-modify-write: with 0x0005 on the device, setting bit 1 gives 0x0007, and clearing
        // bit 0 gives 0x0004. A bit of 16 or above is lost when narrowed to short.
        short current = readValueBits();
        
        if( true == value )
        {
            current |= ( 1 << bit );
        }
        else
        {
            current &= ~( 1 << bit );
        }
        
        this.setValueBitmask( current );
    }

    @Override
    public BitSet getDirectionBits() throws IOException
    {
        return createBitSet( readDirectionBits(), this.numberOfPins );
    }

    @Override
    public void setDirectionAllBits( BitSet bitSet ) throws IOException
    {
        OceanBinaryProtocolMessageV2 request = new OceanBinaryProtocolMessageV2();
		request.setMessageType( OceanBinaryProtocolMessageV2.MessageTypes.OBP_GET_GPIO_OUTPUT_ENABLE );
		// The conversion can throw before anything is sent; the result goes to the same path as
		// setDirectionBitmask.
		short value = bitSetToShort( bitSet );
		
		setDirectionBitmask( value );
    }

    @Override
    public void setDirectionBitmask( short value ) throws IOException
    {   
        byte[] payload = new byte[8];
        
        payload[0] = ByteRoutines.getLowByte( value );
        payload[1] = ByteRoutines.getHighByte( value );
        // Same payload layout as setValueBitmask, sent with the output-enable set message instead.
        payload[4] = ByteRoutines.getLowByte( (short) this.bitmask );
        payload[5] = ByteRoutines.getHighByte( (short) this.bitmask );
        
        boolean success = device.sendCommandToDevice( OceanBinaryProtocolMessageV2.MessageTypes.OBP_SET_GPIO_OUTPUT_ENABLE, payload );
	    if( false == success )
	    {
	        throw new IOException("Failed to set GPIO output enables.");
	    }
    }
    @Override
    public void setDirectionBit( int bit, boolean value ) throws IOException
    {
        // Same read-modify-write as setValueBit, applied to the output-enable word.
        short current = readDirectionBits();
        
        if( true == value )
        {
            current |= ( 1 << bit );
        }
        else
        {
            current &= ~( 1 << bit );
        }
        
        setDirectionBitmask( current );
    }
    
    @Override
    public BitSet getMuxBits() throws IOException
    {
        // Always returns an all-clear set that is numberOfPins long, matching the mux setters that
        // are ignored.
        return createBitSet( (short) 0, this.numberOfPins );
    }
    
    @Override
    public void setMuxAllBits( BitSet bitSet ) throws IOException
    {
        //
        //Mux settings are ignored.
        //
    }
    
    @Override
    public void setMuxBitmask( short bitmask ) throws IOException
    {
        //
        //Mux settings are ignored.
        //
    }
    
    @Override
    public void setMuxBit( int bit, boolean value ) throws IOException
    {
        //
        //Mux settings are ignored.
        //
    }
    
    @Override
    public int getNumberOfPins()
    {
        return this.numberOfPins;
    }
    
    @Override
    public int getTotalGPIOBits()
    {
        // Total bits equal the pin count, the same as getNumberOfPins.
        return this.numberOfPins;
    }
}
