package com.dorlatro.protocol.rtp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * RTP packet implementation
 */
public class RtpPacket
{
    /**
     * Packet header
     */
    private RtpPacketHeader packetHeader;

    /**
     * Mark value, true or false
     */
    private boolean mark;

    /**
     * Sequence number
     */
    private int sequenceNumber;

    /**
     * Time stamp
     */
    private long timeStamp;

    /**
     * SSRC identifier
     */
    private long ssrcIdentifier;

    /**
     * Payload type
     */
    private int payloadType;

    /**
     * Payload data
     */
    private byte[] payloadBytes;

    /**
     * Extension data
     */
    private byte[] extensionBytes;

    /**
     * Create a skeletal packet.  The packet is not usable until the
     * headers and payload are filled in , using the various set()
     * methods.  The sequence number, time stamp, and SSRC identifier
     * should be unique within a session and payload type, and may be
     * consecutive or random.
     */
    public RtpPacket()
    {
        setPacketHeader(null);
        setMark(false);
        setSequenceNumber(0);
        setTimeStamp(0);
        setSsrcIdentifier(0);
        setPayloadType(0);
        setPayload(null);
        setExtension(null);
    }

    /**
     * Creates a packet based on the given raw payload bytes.  The
     * byte array should have the format of an RTP packet.  The headers
     * are parsed into the appropriate RTP fields, including an extension
     * header, if present.  The header bytes and any padding are stripped
     * out of the payload by this processing.
     *
     * @param rawRtpPacket
     * @throws RtpException
     */
    public RtpPacket(byte[] rawRtpPacket) throws RtpException
    {
        packetHeader = null;

        // Create a stream to read the bytes

        ByteArrayInputStream instream = new ByteArrayInputStream(rawRtpPacket);
        // A fresh ByteArrayInputStream has its mark at offset 0, so this reset is a no-op here,
        // but later resets rely on that mark to rewind to the packet start.
        instream.reset();

        // The RTP packet requires 12 bytes total for the headers.
        // This is followed by optional CSRC identifiers and
        // possibly an extension.  And, of course, a payload.

        int fixedLineCount = 12;
        int byteCount = instream.available();

        // Anything shorter than the 12-byte fixed header is rejected before any field is read, so
        // the reads below never run past the end of the buffer.
        if (byteCount < fixedLineCount) {
            throw new RtpException("Not enough bytes in buffer - is it an RTP packet?");
        }

        // Read the first byte of the header

        int b = instream.read();

        // The first two bits are the version.  Bit 3 is
        // the padding flag, bit 4 is the extension flag,
        // and the last four bits are the CSRC count.

        int version = (b & 0xC0) >> 6;
        // Only version 2 is accepted; for example a first byte of 0x80 gives version 2, while 0x40
        // gives version 1 and is rejected.
        if (version != 2) {
            throw new RtpException("Unsupported RTP version: " + version);
        }

        boolean flagP = (b & 0x20) == 0x20;
        boolean flagX = (b & 0x10) == 0x10;
        // The low four bits allow up to 15 CSRC entries, which is at most 60 extra header bytes.
        int csrcCount = (b & 0x0F);

        // Read the next byte of the header

        b = instream.read();

        // The first bit is the mark flag, and the
        // remaining 7 bits are the payload type.

        mark = (b & 0x80) == 0x80;
        // The payload type is 7 bits, so it falls in the range 0 to 127.
        payloadType = (b & 0x7F);

        // Read the next 2 bytes of the header, which is
        // the sequence number

        sequenceNumber = (instream.read() << 8) + instream.read();

        // Read the next 4 bytes of the header, which is
        // the time stamp

        timeStamp = ((long)instream.read() << 24) + ((long)instream.read() << 16) +
                    ((long)instream.read() << 8) + instream.read();

        // Read the next 4 bytes of the header, which is
        // the SSRC identifier

        ssrcIdentifier = ((long)instream.read() << 24) + ((long)instream.read() << 16) +
                         ((long)instream.read() << 8) + instream.read();

        // If we need to, skip the optional CSRC identifiers.

        if (csrcCount > 0) {
            // fixedLineCount now marks the offset where the extension or payload starts; for
            // example 2 CSRCs give 12 + 8 = 20.
            fixedLineCount += (csrcCount * 4);
            if (byteCount < fixedLineCount) {
                throw new RtpException("Not enough bytes in buffer for CSRC identifiers");
            }
            // CSRC identifiers are skipped and are not kept anywhere, so asBytes cannot write them
            // back.
            instream.skip(csrcCount * 4);
        }

        // If we have an extension header, capture it.

        extensionBytes = null;

        if (flagX) {
            // The 4-byte extension preamble (id and length) must fit before it can be read.
            if (byteCount < fixedLineCount + 4) {
                throw new RtpException("Not enough bytes in buffer for extension header");
            }

            // extId is read only to move the stream forward; getExtensionId decodes the same bytes
            // later from extensionBytes.
            int extId = (instream.read() << 8) + instream.read();
            int extLen = (instream.read() << 8) + instream.read();
            // The length counts 32-bit words and excludes the preamble; for example extLen 2 gives
            // 2*4 + 4 = 12 bytes.
            int extLineCount = (extLen * 4) + 4;

            if (byteCount < fixedLineCount + extLineCount) {
                throw new RtpException("Not enough bytes in buffer for extension data");
            }

            extensionBytes = new byte[extLineCount];
            // The stream rewinds and skips to fixedLineCount, so extensionBytes holds the preamble
            // too, which is the layout getExtensionId and getExtensionLength index into.
            instream.reset();
            instream.skip(fixedLineCount);
            instream.read(extensionBytes, 0, extLineCount);

            // After this, fixedLineCount is the offset of the first payload byte.
            fixedLineCount += extLineCount;
        }

        // Now for the real data.  First compute the payload length,
        // then capture it in a separate array.

        payloadBytes = null;
        // payloadLength is zero or negative when the headers fill the packet, and payloadBytes
        // then stays null rather than becoming an empty array.
        int payloadLength = byteCount - fixedLineCount;

        if (payloadLength > 0) {

            // If padding, subtract the last byte of the packet, which contains
            // a byte count of the padding amount.

            if (flagP) {
                // Position on the last byte of the packet

                instream.reset();
                // This positions on the final byte of the whole packet, which holds the padding
                // count.
                instream.skip(byteCount - 1);

                // The last byte is number of padding bytes to discard.

                payloadLength -= Math.min(instream.read(), payloadLength);

                // The stream rewinds to the start of the payload, because reading the padding byte
                // moved the position to the end of the packet.
                instream.reset();
                instream.skip(fixedLineCount);
            }

            payloadBytes = new byte[payloadLength];
            instream.read(payloadBytes, 0, payloadLength);
        }
    }

    /**
     * Return an RTP packet as a byte array.  This is useful when writing
     * the packet out to a channel.
     *
     * @return packet bytes
     */
    public byte[] asBytes()
    {
        // The size is only an initial capacity; the stream grows if needed.
        int byteLength = 12;

        if (payloadBytes != null) {
            byteLength += payloadBytes.length;
        }

        if (extensionBytes != null) {
            byteLength += extensionBytes.length;
        }

        ByteArrayOutputStream outstream = new ByteArrayOutputStream(byteLength);
        int b;

        // The first byte is the version, flags, and extension flags.
        // The version is 2 and no CRSC identifiers are sent.
        // If we an extension to set, lets fill those fields in.
        // So now we generate 1xxx0000, where the x are the flags.

        b = 0x80;

        if (extensionBytes != null) {
            // 0x90 sets the version bit again plus the X bit (0x10), so the first byte is 0x90.
            // The P bit and the CSRC count are never set, so padding and CSRCs from a parsed
            // packet are not reproduced.
            b |= 0x90;
        }

        outstream.write(b);

        // The second byte is the mark flag and payload type.
        // Generate the first byte as 0xxxxxxx, where the x's
        // are the payload type.

        if (isMark()) {
            // The payload type is masked to 7 bits, so values above 127 wrap; for example 130 is
            // written as 2.
            b = 0x80 | (payloadType & 0x7F);
        } else {
            b = payloadType & 0x7F;
        }

        outstream.write(b);

        // Next two bytes are the sequence number.

        b = (sequenceNumber >> 8) & 0xFF;
        outstream.write(b);
        b = sequenceNumber & 0xFF;
        outstream.write(b);

        // Next four bytes are the time stamp

        b = (int)(timeStamp >> 24) & 0xFF;
        outstream.write(b);
        b = (int)(timeStamp >> 16) & 0xFF;
        outstream.write(b);
        b = (int)(timeStamp >> 8) & 0xFF;
        outstream.write(b);
        b = (int)timeStamp & 0xFF;
        outstream.write(b);

        // Next four bytes are the SSRC identifier
        b = (int)(ssrcIdentifier >> 24) & 0xFF;
        outstream.write(b);
        b = (int)(ssrcIdentifier >> 16) & 0xFF;
        outstream.write(b);
        b = (int)(ssrcIdentifier >> 8) & 0xFF;
        outstream.write(b);
        b = (int)ssrcIdentifier & 0xFF;
        outstream.write(b);

        // Next is the extension, if present

        if (extensionBytes != null) {
            // extensionBytes must already include its 4-byte preamble, as the parsing constructor
            // stores it, because nothing else writes that preamble.
            outstream.write(extensionBytes, 0, extensionBytes.length);
        }

        // Last is the payload

        if (payloadBytes != null) {
            outstream.write(payloadBytes, 0, payloadBytes.length);
        }

        return outstream.toByteArray();
    }

    /**
     * Return the RTP packet header
     *
     * @return packet header
     */
    public RtpPacketHeader getPacketHeader()
    {
        // This is receive metadata attached by the channel and is not part of the wire format; it
        // is null unless someone sets it.
        return packetHeader;
    }

    /**
     * Set the RTP packet header
     *
     * @param packetHeader
     */
    public void setPacketHeader(RtpPacketHeader packetHeader)
    {
        this.packetHeader = packetHeader;
    }

    /**
     * Return the mark flag value
     *
     * @return mark flag
     */
    public boolean isMark()
    {
        return mark;
    }

    /**
     * Set the mark flag value
     *
     * @param mark
     */
    public void setMark(boolean mark)
    {
        this.mark = mark;
    }

    /**
     * Return the payload type
     *
     * @return payload type
     */
    public int getPayloadType()
    {
        return payloadType;
    }

    /**
     * Set the payload type
     *
     * @param payloadType
     */
    public void setPayloadType(int payloadType)
    {
        this.payloadType = payloadType;
    }

    /**
     * Get the payload bytes
     *
     * @return payload byte array
     */
    public byte[] getPayload()
    {
        // The internal array is returned without a copy, so changes made by the caller affect this
        // packet.
        return payloadBytes;
    }

    /**
     * Set the payload bytes
     *
     * @param payloadBytes
     */
    public void setPayload(byte[] payloadBytes)
    {
        this.payloadBytes = payloadBytes;
    }

    /**
     * Return the extension bytes
     *
     * @return extension bytes
     */
    public byte[] getExtension()
    {
        return extensionBytes;
    }

    /**
     * Set the extension bytes
     *
     * @param extensionBytes
     */
    public void setExtension(byte[] extensionBytes)
    {
        this.extensionBytes = extensionBytes;
    }

    /**
     * Return the extension ID value that precedes the extension
     * length value.
     *
     * @return extension ID value
     */
    public int getExtensionId()
    {
        int extensionId = 0;

        if (extensionBytes != null) {
            // The first four bytes are assumed to be the extension preamble; an extension array
            // shorter than 4 bytes throws ArrayIndexOutOfBoundsException here and in
            // getExtensionLength.
            int b1 = extensionBytes[0] & 0xFF;
            int b2 = extensionBytes[1] & 0xFF;
            extensionId = (b1 << 8) + b2;
        }

        return extensionId;
    }

    /**
     * Return the extension length of the extension.
     *
     * @return extension length
     */
    public int getExtensionLength()
    {
        int extensionLength = 0;

        if (extensionBytes != null) {
            int b1 = extensionBytes[2] & 0xFF;
            int b2 = extensionBytes[3] & 0xFF;
            // The value is in 32-bit words, not bytes.
            extensionLength = (b1 << 8) + b2;
        }

        return extensionLength;
    }

    public int getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp)
    {
        this.timeStamp = timeStamp;
    }

    public long getSsrcIdentifier()
    {
        return ssrcIdentifier;
    }

    public void setSsrcIdentifier(long ssrcIdentifier)
    {
        this.ssrcIdentifier = ssrcIdentifier;
    }

    @Override
    public String toString()
    {
        StringBuffer s = new StringBuffer();

        s.append("RTP packet header:\n");
        s.append("SSRC Identifier: ").append(ssrcIdentifier).append("\n");
        s.append("Sequence Number: ").append(sequenceNumber).append("\n");
        s.append("Time Stamp:      ").append(timeStamp).append("\n");
        s.append("Payload Type:    ").append(payloadType).append("\n");
        s.append("Payload Size:    ").append((payloadBytes == null) ? 0 : payloadBytes.length).append("\n");
        // No trailing newline is added after the last field.
        s.append("Extension Size:  ").append((extensionBytes == null) ? 0 : extensionBytes.length);           // Don't add the NL after this!

        return s.toString();
    }
}
