/*
 * Builds the fixed 64-byte block at the start of a log: five encoded 4-byte integers followed by
 * 44 spare bytes. Payload sizes arrive through the three size setters, and each one calls
 * updateOffsets. As a result, the disk size, memory size and text offset always reflect the latest
 * values, whatever order the setters are called in. getByteStream writes the fields in declaration
 * order.
 */
package com.ralvadex.omnidriver.gramsspc;

public class GramsSPCLogBlockHeader
{
	private static final int BASE_LOGSTC_SIZE = 64;
	private byte fileVersion;
	private byte[]	logsizd;
	private byte[] logsizm;
	private byte[] logtxto;
	private byte[] logbins;
	private byte[] logdsks;
	private byte[] logspar;

	/**
	 * This is kept as a plain int and is not written to the stream; only updateOffsets reads it.
	 */
	private int textLengthBytes = 0;

	public GramsSPCLogBlockHeader(byte version)
	{
		fileVersion = version;
		logsizd	= new byte[4];
		logsizm = new byte[4];
		logtxto = new byte[4];
		logbins = new byte[4];
		logdsks = new byte[4];
		logspar = new byte[44];
	}

	public void setLogTextSizeBytes(int bytes)
	{
		textLengthBytes = bytes;
		updateOffsets();
	}

	protected void updateOffsets()
	{
		int totalBytes = BASE_LOGSTC_SIZE
			+ getLogBinaryScratchSize()
			+ getLogDiskScratchSize()
			+ textLengthBytes;

		setLogSizeOnDisk(totalBytes);
		// The memory size is the next whole 4096-byte page above totalBytes. For example, 100
		// bytes gives 0 pages and a size of 4096, while exactly 4096 bytes gives 1 page and 8192,
		// so an exact multiple still gains a page.
		int pages = totalBytes / 4096;
		setLogSizeInMemory(4096*(pages+1));
		// The text comes after the header and both scratch blocks, which matches the order
		// GramsSPCLog writes them.
		setLogTextOffset(BASE_LOGSTC_SIZE
				+ getLogBinaryScratchSize()
				+ getLogDiskScratchSize());
	}

	public int getLogSizeOnDisk()
	{
		return GramsSPCUtils.decodeInteger32(logsizd, fileVersion);
	}

	protected void setLogSizeOnDisk(int size)
	{
		logsizd = GramsSPCUtils.encodeInteger32(size,fileVersion);
	}

	public int getLogSizeInMemory()
	{
		return GramsSPCUtils.decodeInteger32(logsizm, fileVersion);
	}

	protected void setLogSizeInMemory(int size)
	{
		logsizm = GramsSPCUtils.encodeInteger32(size,fileVersion);
	}

	public int getLogTextOffset()
	{
		return GramsSPCUtils.decodeInteger32(logtxto, fileVersion);
	}

	protected void setLogTextOffset(int offset)
	{
		logtxto = GramsSPCUtils.encodeInteger32(offset, fileVersion);
	}

	public int getLogBinaryScratchSize()
	{
		return GramsSPCUtils.decodeInteger32(logbins, fileVersion);
	}

	public void setLogBinaryScratchSize(int size)
	{
		logbins = GramsSPCUtils.encodeInteger32(size, fileVersion);
		updateOffsets();
	}

	public int getLogDiskScratchSize()
	{
		 return GramsSPCUtils.decodeInteger32(logdsks,fileVersion);
	}

	public void setLogDiskScratchSize(int size)
	{
		logdsks = GramsSPCUtils.encodeInteger32(size,fileVersion);
		updateOffsets();
	}

	public byte[] getByteStream()
	{
		// Five 4-byte integers plus 44 spare bytes fill exactly BASE_LOGSTC_SIZE.
		byte bs[] = new byte[BASE_LOGSTC_SIZE];
		int offset = 0;

		offset = GramsSPCUtils.addToStream(logsizd,bs,offset);
		offset = GramsSPCUtils.addToStream(logsizm,bs,offset);
		offset = GramsSPCUtils.addToStream(logtxto,bs,offset);
		offset = GramsSPCUtils.addToStream(logbins,bs,offset);
		offset = GramsSPCUtils.addToStream(logdsks,bs,offset);
		offset = GramsSPCUtils.addToStream(logspar,bs,offset);

		return bs;
	}

	private static String __extern__= "__extern__\n"+  
									"<init>,(B)V\n" + 
		 							"setLogTextSizeBytes,(I)V\n" + 
		 							"getLogSizeOnDisk,()I\n" + 
		 							"getLogSizeInMemory,()I\n" + 
		 							"getLogTextOffset,()I\n" + 
		 							"getLogBinaryScratchSize,()I\n" + 
		 							"setLogBinaryScratchSize,(I)V\n" + 
		 							"getLogDiskScratchSize,()I\n" + 
		 							"setLogDiskScratchSize,(I)V\n" + 
		 							"getByteStream,()[B\n";  
}
