/*
 * Builds and reads a binary message made of a fixed 32-byte header followed by a variable-length
 * payload. Setters fill the fields, and toByteStream lays them out as bytes. parseByteStream,
 * which the byte-array constructor also runs, does the reverse and replaces every field from a
 * received buffer. setPayload keeps bytesRemaining equal to the payload length, and
 * parseByteStream uses that count to size the payload when reading.
 */
package com.ralvadex.omnidriver.spectrometer.jaz;

import com.ralvadex.utilities.ByteRoutines;

public class DispatchProtocolMessage {

    /**
     * Marker required at offset 0; parseByteStream rejects any buffer that starts with a different
     * byte.
     */
    protected static final byte startByte = (byte) 0x02;
    protected byte flags ;
    protected short checksum ;
    protected long from ;
    protected long to ;
    protected long messageType ;
    protected long regarding ;
    protected long sequenceNumber ;
    protected long sequelPointer ;
    protected long bytesRemaining;
    /**
     * Starts empty so that toByteStream and toString work before any payload is set.
     */
    protected byte[] payload = new byte[0];

    public DispatchProtocolMessage() {
    }

    public DispatchProtocolMessage(byte[] message) {
        parseByteStream(message);
    }

    /**
     * Header layout by offset: start byte at 0, flags at 1, checksum at 2–3, then four bytes each
     * for from (4), to (8), messageType (12), regarding (16), sequenceNumber (20), sequelPointer
     * (24) and bytesRemaining (28), with the payload from 32. The array is sized from
     * payload.length, while the count written at 28 is the stored bytesRemaining field.
     */
    public byte[] toByteStream() {
       int offset = 0;
        byte[] retval = new byte[32 + payload.length];
        retval[offset++] = startByte;
        retval[offset++] = flags;

        // The checksum is written as held, either from the last parse or zero; nothing here
        // computes it.
        retval[offset++] = ByteRoutines.getLowByte(checksum);
        retval[offset++] = ByteRoutines.getHighByte(checksum);

        // Each long is cast to int first, so only its low 32 bits reach the stream; the same
        // pattern repeats for the six fields below.
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord((int) from));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord((int) from));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord((int) from));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord((int) from));

        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord((int) to));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord((int) to));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord((int) to));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord((int) to));

        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord((int) messageType));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord((int) messageType));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord((int) messageType));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord((int) messageType));

        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord((int) regarding));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord((int) regarding));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord((int) regarding));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord((int) regarding));

        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord((int) sequenceNumber));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord((int) sequenceNumber));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord((int) sequenceNumber));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord((int) sequenceNumber));

        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord((int) sequelPointer));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord((int) sequelPointer));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord((int) sequelPointer));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord((int) sequelPointer));

        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getLowWord((int) bytesRemaining));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getLowWord((int) bytesRemaining));
        retval[offset++] = ByteRoutines.getLowByte(ByteRoutines.getHighWord((int) bytesRemaining));
        retval[offset++] = ByteRoutines.getHighByte(ByteRoutines.getHighWord((int) bytesRemaining));

        for (int i = 0; i < payload.length; i++) {
            retval[offset] = payload[i];
            offset++;
        }

        return retval;
    }

    /**
     * Returns the number of bytes consumed, header plus payload; any bytes after that are ignored.
     * Example: a 50-byte buffer whose count at 28–31 is 8 yields an 8-byte payload and returns 40,
     * while a count of 19 exceeds the 18 bytes after the header and throws.
     */
    public int parseByteStream(byte[] message) {
       if (null == message || message.length < 32 || startByte != message[0]) {
           throw new IllegalArgumentException("Could not parse header.");
       }
        flags = message[1];

        // Arguments go highest offset first, mirroring the positions toByteStream writes, so a
        // message comes back unchanged after a pass through both methods.
        checksum = ByteRoutines.makeWord(message[3],message[2]);

        from            = ByteRoutines.makeDWord(message[7],message[6],message[5],message[4]);
        to              = ByteRoutines.makeDWord(message[11],message[10],message[9],message[8]);
        messageType     = ByteRoutines.makeDWord(message[15],message[14],message[13],message[12]);
        regarding       = ByteRoutines.makeDWord(message[19],message[18],message[17],message[16]);
        sequenceNumber  = ByteRoutines.makeDWord(message[23],message[22],message[21],message[20]);
        sequelPointer   = ByteRoutines.makeDWord(message[27],message[26],message[25],message[24]);
        bytesRemaining  = ByteRoutines.makeDWord(message[31],message[30],message[29],message[28]);

        // Guards the payload copy below against reading past the buffer, and the int cast against
        // a negative size.
        if (bytesRemaining < 0 || bytesRemaining > message.length - 32) {
            throw new IllegalArgumentException("Could not parse payload.");
        }

        payload = new byte[(int)bytesRemaining];

        for (int i = 0; i < payload.length; i++) {
            payload[i] = message[i + 32];
        }
        return (32 + payload.length);
    }


    public long getBytesRemaining() {
        return bytesRemaining;
    }

    public short getChecksum() {
        return checksum;
    }

    public byte getFlags() {
        return flags;
    }

    public long getFrom() {
        return from;
    }

    public long getMessageType() {
        return messageType;
    }

    /**
     * Returns the held array itself, so changes made by the caller alter what toByteStream sends;
     * setPayload, by contrast, copies its input.
     */
    public byte[] getPayload() {
        return payload;
    }

    public long getRegarding() {
        return regarding;
    }

    public long getSequelPointer() {
        return sequelPointer;
    }

    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public long getTo() {
        return to;
    }

    public void setBytesRemaining(long bytesRemaining) {
        this.bytesRemaining = bytesRemaining;
    }

    public void setFlags(byte flags) {
        this.flags = flags;
    }

    public void setFrom(long from) {
        this.from = from;
    }

    public void setMessageType(long messageType) {
        this.messageType = messageType;
    }

    public void setPayload(byte[] data) {
        // Null and empty input both leave a zero-length payload with a count of 0.
        if (null == data || 0 == data.length) {
            setBytesRemaining(0);
            payload = new byte[0];
            return;
        }

        // Keeps bytesRemaining in step with the payload so that the serialized header matches its
        // data.
        setBytesRemaining(data.length);
        byte[] pl = new byte[data.length];

        for (int i = 0; i < pl.length; i++) {
            pl[i] = data[i];
        }

        payload = pl;
    }

    public void setRegarding(long regarding) {
        this.regarding = regarding;
    }

    public void setSequelPointer(long sequelPointer) {
        this.sequelPointer = sequelPointer;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setTo(long to) {
        this.to = to;
    }

    /**
     * Shows only the start byte, addressing, message type and count, followed by a hex dump of the
     * payload.
     */
    public String toString() {
        String retval = new String();

        retval += "startByte: "         + startByte;
        retval += ", from: "            + from;
        retval += ", to: "              + to;
        retval += ", message type: "    + messageType;
        retval += ", bytes remaining: " + bytesRemaining;

        retval += "\nPayload:\n";

        for (int i = 0; i < payload.length; i++) {
            // Every 16 bytes starts a new row labelled with its offset; for example, i = 32 prints
            // "0x20:" followed by a tab.
            if (i % 16 == 0) {
                retval += "0x" + Integer.toHexString(i) + ":\t";
            }
            // Masking with 0xFF keeps negative bytes to two hex digits; for example, -1 prints ff
            // rather than ffffffff.
            retval += Integer.toHexString(payload[i] & 0xFF) + " ";
            if ((i + 1) % 16 == 0) {
                retval += "\n";
            }
        }
        return retval;
    }

}
