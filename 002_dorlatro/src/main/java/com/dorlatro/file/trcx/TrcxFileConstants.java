package com.dorlatro.file.trcx;

/**
 * Internal file format specifications for TRCX files.<br><br>
 * {@code  
 *  TRCX_FILE_MARK[8] = "TrvrTrcx"
 *  TRCX_FILE_V1[2]
 *  startTime[8]
 *  FilePacket[]
 *  
 *  FilePacket
 *     TRCX_PACKET_MARK[4]
 *     Checksum[4]     (CRC over mark, header and data)
 *     SeqNo[8]
 *     PacketType[1]
 *     TimePosition[8]
 *     TimeDuration[8]
 *     StreamNo[4]
 *     StreamSeqNo[8]
 *     DataLength[4]
 *     data[]
 *  } 
 */
public class TrcxFileConstants {
		
	public static final String TRCX_FILE_EXTENSION = "trcx";

	// TRCX file version changes when header format changes
	public static byte[] TRCX_FILE_MARK = {'T','r','v','r','T','r','c','x'};
	/**
	 * Compared byte for byte on read; any other major or minor version is rejected.
	 */
	public static final byte[] TRCX_FILE_V1 = { 0x01, 0x00 }; // major, minor
    
    /**
     * Starts every packet, is searched for to skip junk, and is the first input to the packet CRC.
     */
    public static byte[] TRCX_PACKET_MARK  = {'p','k','t','x'};
}
