/*
 * Assembles a log block for output from a GramsSPCLogBlockHeader and three byte payloads. Each
 * setter stores its payload and passes its length to the header, which then recomputes its sizes
 * and text offset. getByteStream writes the header first, then the memory block, the disk block
 * and the text, in that order.
 */
package com.ralvadex.omnidriver.gramsspc;

public class GramsSPCLog
{
	private GramsSPCLogBlockHeader header;
	private byte[] binaryLogBlock;
	private byte[] diskLogBlock;
	private byte[] textLog;

	public GramsSPCLog(byte version)
	{
		header = new GramsSPCLogBlockHeader(version);
		binaryLogBlock = new byte[0];
		diskLogBlock = new byte[0];
		textLog = new byte[0];
	}

	public void setTextLog(String log)
	{
		// When the encoding gives null, the text size is recorded as zero, and getByteStream then
		// writes no text.
		textLog = GramsSPCUtils.encodeString(log);
		if(null != textLog)
			header.setLogTextSizeBytes(textLog.length);
		else
			header.setLogTextSizeBytes(0);
	}

	public void setPrivateMemoryBlock(byte block[])
	{
		binaryLogBlock = block;
		if(null != binaryLogBlock)
			header.setLogBinaryScratchSize(block.length);
		else
			header.setLogBinaryScratchSize(0);
	}

	public void setPrivateDiskBlock(byte block[])
	{
		diskLogBlock = block;
		if(null != diskLogBlock)
			header.setLogDiskScratchSize(block.length);
		else
			header.setLogDiskScratchSize(0);
	}


	public byte[] getByteStream()
	{
		byte base[] = header.getByteStream();
		if(null == textLog) textLog = new byte[0];
		if(null == binaryLogBlock) binaryLogBlock = new byte[0];
		if(null == diskLogBlock) diskLogBlock = new byte[0];
		int len = base.length
			+ textLog.length
			+ binaryLogBlock.length
			+ diskLogBlock.length;
		byte bs[] = new byte[len];
		int offset = 0;

		// This order must match the header's text offset, which counts the 64-byte header and both
		// binary blocks before the text.
		offset = GramsSPCUtils.addToStream(base,bs,offset);
		offset = GramsSPCUtils.addToStream(binaryLogBlock,bs,offset);
		offset = GramsSPCUtils.addToStream(diskLogBlock,bs,offset);
		offset = GramsSPCUtils.addToStream(textLog,bs,offset);

		return bs;
	}

   private static String __extern__=
		"__extern__\n"+
		"<init>,(B)V\n"+
		"setTextLog,(Ljava/lang/String;)V\n"+
		"setPrivateMemoryBlock,([B)V\n"+
		"setPrivateDiskBlock,([B)V\n"+
		"getByteStream,()[B\n"; 
}
