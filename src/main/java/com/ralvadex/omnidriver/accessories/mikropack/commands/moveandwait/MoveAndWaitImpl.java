/*
 * Sends the move command "M" to a node, then blocks until the node puts any bytes in the serial
 * receive buffer or the time limit runs out. moveAndWait sends first, then waitForPositionNotify
 * polls the buffer count every 50 ms with the port read timeout lowered to 100 ms. It puts the
 * caller's read timeout back before returning, and before throwing from the loop. The reply bytes
 * are only counted, not read, so they stay in the buffer for the next reader.
 */
package com.ralvadex.omnidriver.accessories.mikropack.commands.moveandwait;

import com.ralvadex.omnidriver.accessories.mikropack.commands.FaulhaberCommandOnly;
import com.ralvadex.omnidriver.accessories.mikropack.commands.Node;
import com.ralvadex.omnidriver.accessories.mikropack.exceptions.TimeoutException;
import com.ralvadex.unirs232.UniRS232;

import java.io.IOException;
import java.io.InterruptedIOException;

public class MoveAndWaitImpl
   extends FaulhaberCommandOnly
   implements MoveAndWaitGUIProvider
{
   /**
	 * Constructor
	 * @param serPort serial port
	 * @exception IOException
	 */
	public MoveAndWaitImpl( UniRS232 serPort ) throws IOException
	{ 
		super( serPort );
      commandBase = new String( "M" );
   }

	public void moveAndWait( Node node, long millis ) throws IOException, TimeoutException
	{
      sendCommandOnly( node );
      waitForPositionNotify( node, millis );
   }
   
   private final boolean waitForCharacter = true;
   
   /*
    * Polls the receive buffer until data arrives or the given time has passed.
    */
   protected void waitForPositionNotify( Node node, long millis ) throws IOException, TimeoutException
   {
      // Absolute deadline: with millis 1000, the loop checks the buffer about 20 times, 50 ms
      // apart.
      long endTime = System.currentTimeMillis( ) + millis;
      int currentReadTimeout;
      
				currentReadTimeout = serialPort.getReadTimeout();
				serialPort.setReadTimeout( 100 );
				
      int numberOfBytesInBuffer = serialPort.getBytesInRXBuffer();
      while( System.currentTimeMillis( ) < endTime && numberOfBytesInBuffer == 0 )
      {
         try
         {
            Thread.sleep( 50 );
            numberOfBytesInBuffer = serialPort.getBytesInRXBuffer();
         }
         catch( InterruptedException e )
         {
            // The interrupt flag is set again so callers can still see it.
            Thread.currentThread().interrupt();
            serialPort.setReadTimeout( currentReadTimeout );
            throw new InterruptedIOException( "interrupted in wait" );
         }
         catch( Exception e )
         {
            if( e instanceof IOException )
            {
               serialPort.setReadTimeout( currentReadTimeout );
               throw (IOException) e;
            }
            // Exceptions that are not IO exceptions are only printed, and polling goes on until
            // the deadline.
            System.err.println( "there was an exception in wait" );
            e.printStackTrace();
         }
      }
      
      // An empty buffer after the loop means the deadline passed with no reply.
      if( numberOfBytesInBuffer == 0 )
      {
         serialPort.setReadTimeout( currentReadTimeout );
         throw( new TimeoutException( "Timeout ocurred before position was reached" ) );
      }
		
		serialPort.setReadTimeout( currentReadTimeout );
   }

   private static String __extern__ = "__extern__\n<init>,(Lcom/ralvadex/unirs232/UniRS232;)V\nmoveAndWait,(Lcom/ralvadex/omnidriver/accessories/mikropack/commands/Node;J)V\n";
}
