/*
 * Shared constants for TRC files: version numbers and their two-byte header marks, the header size
 * limit, the page mark, packet type codes, codec names with their numeric encoding codes, and call
 * direction codes.
 */
package com.dorlatro.file.trc;

public class TrcFileConstants
{
    public static final String TRC_FILE_EXTENSION = "trc";
    
    /**
     * TrcFileHeader.read builds the version number from the two-byte mark, low byte first, so {3,
     * 0} gives 3.
     */
    public static final int TRC_V1 = 1;
    public static final int TRC_V2 = 2;
    public static final int TRC_V3 = 3;

    // version marks written at the start of the header
    public static final byte[] TRC_FILE_V1 = {1, 0};
    public static final byte[] TRC_FILE_V2 = {2, 0};
    public static final byte[] TRC_FILE_V3 = {3, 0};
    
    /**
     * Two, the length of each version mark and the number of bytes read for the version.
     */
    public static final int MAX_V_SIZE = TRC_FILE_V3.length;
    /**
     * A written header is padded with 'x' bytes up to this many bytes; a longer header is written
     * without padding.
     */
    public static final int MAX_HEADER_SIZE = 600;

    // marks the start of a page in a V3 trc file
    public static byte[] PAGE_MARK = {'P', 'A', 'G', 'E'};

    // packet types
    public static final byte AUDIO_PACKET = 0;
    public static final byte SILENCE_PACKET = 1;
    public static final byte MISSING_PACKET = 2;
    public static final byte STREAM_START_PACKET = 3;
    public static final byte STREAM_END_PACKET = 4;

    // ------------------------------------------------------------------------------
    // audio data encoding constants
    // ------------------------------------------------------------------------------
    
    // nominal codecs
    public static final String UNKNOWN_CODEC = "UNKNOWN";
    public static final String PCM_CODEC = "PCM";
    public static final String HQVQ_CODEC = "HQVQ";
    public static final String SPEEX_CODEC = "SPEEX";
    public static final String PCMA_CODEC = "PCMA";
    public static final String PCMU_CODEC = "PCMU";
    public static final String AMBE_VRP_CODEC = "AMBE_VRP";
        
    // compiled codecs
    public static final short INVALID_ENCODING = -1;
    public static final short UNKNOWN_ENCODING = 0;
    public static final short HQVQ_ENCODING = 1;
    public static final short PCM_ENCODING = 2;
    public static final short SPEEX_ENCODING = 3;
    public static final short PCMA_ENCODING = 4;
    public static final short PCMU_ENCODING = 5;
    public static final short AMBE_VRP_ENCODING = 9;

    // direction constants
    public static final int INCOMING_CALL_DIRECTION = 0;
    public static final int OUTGOING_CALL_DIRECTION = 1;
    public static final int INTERNAL_CALL_DIRECTION = 2;
    public static final int UNKNOWN_CALL_DIRECTION = 3;
}
