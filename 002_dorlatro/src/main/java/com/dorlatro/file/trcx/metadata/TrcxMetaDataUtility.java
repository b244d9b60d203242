/*
 * Reads and rewrites the metadata stream of a trcx file. getMetaData finds the first metadata
 * stream start, reads that stream's payloads as UTF-8 XML, and merges each single pair or pair
 * group into one group by key. updateMetaData serializes a pair or group and copies the file's
 * packets into a temporary file. While copying, it drops the metadata stream's dataless end
 * packets, then appends a new metadata event and a new end packet. Finally it copies the temporary
 * file over the original.
 */
package com.dorlatro.file.trcx.metadata;

import com.dorlatro.file.trcx.TrcxFilePacket;
import com.dorlatro.file.trcx.TrcxFileReader;
import com.dorlatro.file.trcx.TrcxFileWriter;
import com.dorlatro.file.trcx.TrcxPacketType;
import com.dorlatro.file.trcx.TrcxSkipException;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

public class TrcxMetaDataUtility {

	/**
	 * Uses UTF-8 in both directions, so toBytes and fromBytes round-trip any string.
	 */
	public static byte[] toBytes(String xml) {
		return xml.getBytes(Charset.forName("UTF-8"));
	}

	public static String fromBytes(byte[] xmlBytes) {
		return new String(xmlBytes, Charset.forName("UTF-8"));
	}

	public static boolean isPairGroup(String xml) {
		// Doesn't validate that it's actually XML, just reflects if it
		// contains a <metadata-pair-group> XML element
		return (xml.contains("<metadata-pair-group>")
				|| xml.contains("<metadata-pair-group/>"));
	}

	public static TrcxMetaDataPairGroup getMetaData(String trcxFileName)
			throws IOException {
		TrcxMetaDataPairGroup metaData = new TrcxMetaDataPairGroup();
		TrcxFileReader fr = new TrcxFileReader(new File(trcxFileName));
		try {
			// Only the first metadata stream is read; its number stays in metaSid for the second
			// loop.
			int metaSid = 0;
			TrcxFilePacket p = null;
			while (true) {
				try {
					// Packets before the first metadata start are discarded. A skip exception
					// restarts the search at the next packet. Reaching the end without finding a
					// metadata start returns an empty group.
					do {
						p = fr.getPacket();
					} while (p.getPacketType() != TrcxPacketType.METADATA_STREAM_START);
					metaSid = p.getStreamNumber();
					break;
				} catch (TrcxSkipException e) {
					continue;
				} catch (EOFException e) {
					return metaData;
				}
			}
			while (true) {
				try {
					p = fr.getPacket(metaSid);
				} catch (TrcxSkipException e) {
					// The previously read packet is processed again
				} catch (EOFException e) {
					break;
				}
				// Null or empty payloads are ignored without decoding.
				if (p.getData() == null || p.getData().length <= 0) {
					continue;
				}
				String metaXml = fromBytes(p.getData());
				// Pairs are merged through the upserting addPair, so a repeated key overwrites the
				// earlier value but keeps its original position. For example, a=1, b=2 followed by
				// a=3 gives [a=3, b=2].
				if (isPairGroup(metaXml)) {
					TrcxMetaDataPairGroup mdg =
							TrcxMetaDataPairGroupUtility.fromXml(metaXml);
					for (TrcxMetaDataPair mdp : mdg.getPairs()) {
						metaData.addPair(mdp);
					}
				} else {
					TrcxMetaDataPair mdp =
							TrcxMetaDataPairUtility.fromXml(metaXml);
					metaData.addPair(mdp);
				}
			}
		} finally {
			// The reader is closed on every exit path, including the early empty return and XML
			// errors.
			fr.close();
		}
		return metaData;
	}

	/**
	 * Rewrites the whole file through a temporary copy that starts with the original's file
	 * header, then replaces the original with it.
	 */
	private static void updateMetaData(String trcxFileName, long updateTime,
			byte[] metaBytes) throws IOException {
		File tmpFile = File.createTempFile("mdu", ".trcx");
		File trcxFile = new File(trcxFileName);
		TrcxFileReader fr = new TrcxFileReader(trcxFile);
		TrcxFileWriter fw =
				new TrcxFileWriter(tmpFile, fr.getFileHeader());
		// complete stays false if anything throws, so the finally block deletes the partial
		// temporary file and the original is never replaced.
		boolean complete = false;
		try {
			TrcxFilePacket metaBosPacket = null;
			TrcxFilePacket metaEosPacket = null;
			long lastSeqNo = 0;
			TrcxFilePacket p = null;
			while (true) {
				try {
					p = fr.getPacket();
					switch (p.getPacketType()) {
					case METADATA_STREAM_START:
						if (metaBosPacket != null) {
							throw new TrcxMetaDataException(
									"Multiple meta data streams are not supported");
						}
						metaBosPacket = p;
						break;

					case STREAM_TBC:
					case STREAM_END:
						// Only TBC or end packets of the metadata stream are intercepted; those of
						// other streams are copied unchanged. lastSeqNo follows the most recent
						// intercepted packet.
						if (metaBosPacket != null
								&& p.getStreamNumber() == metaBosPacket.getStreamNumber()) {
							metaEosPacket = p;
							lastSeqNo = p.getStreamSequenceNumber();
							// A dataless end packet is not written, because a fresh end packet is
							// appended at the end of the file.
							if (p.getData() == null || p.getData().length <= 0) {
								continue;
							}
							// The stream end carried meta data, keep it
							// as a meta data event
							p = new TrcxFilePacket(
									TrcxPacketType.METADATA_EVENT,
									p.getTimePosition(),
									p.getTimeDuration(),
									p.getStreamNumber(),
									p.getStreamSequenceNumber(),
									p.getData()
									);
						}
						break;

					default:
						break;
					}
					fw.addPacket(p);
					fw.flush();
				} catch (TrcxSkipException e) {
					continue;
				} catch (EOFException e) {
					// At the end of the file, append the new meta data packet
					// and the end packet of the meta data stream.
					if (metaBosPacket == null || metaEosPacket == null) {
						throw new TrcxMetaDataException(
								"No complete meta data stream to update");
					}
					// Sequence numbers continue from the last intercepted end packet. If it was 7,
					// the new event gets 8 and the new end packet gets 9.
					++lastSeqNo;
					p = new TrcxFilePacket(
							TrcxPacketType.METADATA_EVENT,
							updateTime,
							0,
							metaBosPacket.getStreamNumber(),
							lastSeqNo,
							metaBytes
							);
					fw.addPacket(p);
					++lastSeqNo;
					// The closing packet reuses the type of the last intercepted packet, TBC or
					// END. Like the event, it carries updateTime and a duration of 0.
					p = new TrcxFilePacket(
							metaEosPacket.getPacketType(),
							updateTime,
							0,
							metaBosPacket.getStreamNumber(),
							lastSeqNo
							);
					fw.addPacket(p);
					fw.flush();
					break;
				}
			}
			complete = true;
		} finally {
			fr.close();
			fw.close();
			if (!complete) {
				tmpFile.delete();
			}
		}
		// This runs only after both files are closed. COPY_ATTRIBUTES carries the temporary file's
		// attributes, such as its last-modified time, onto the original along with the content.
		Files.copy(
				tmpFile.toPath(),
				trcxFile.toPath(),
				StandardCopyOption.REPLACE_EXISTING,
				StandardCopyOption.COPY_ATTRIBUTES
				);
		tmpFile.delete();
	}

	public static void updateMetaData(String trcxFileName, TrcxMetaDataPair mdPair)
			throws IOException {
		// Milliseconds since the epoch, used as the time position of both appended packets.
		long updateTime = (new Date()).getTime();
		String metaXml = TrcxMetaDataPairUtility.toXml(mdPair);
		byte[] metaBytes = toBytes(metaXml);
		updateMetaData(trcxFileName, updateTime, metaBytes);
	}

	/**
	 * The whole group goes into one event payload; getMetaData later merges its pairs by key.
	 */
	public static void updateMetaData(String trcxFileName, TrcxMetaDataPairGroup mdGroup)
			throws IOException {
		long updateTime = (new Date()).getTime();
		String metaXml = TrcxMetaDataPairGroupUtility.toXml(mdGroup);
		byte[] metaBytes = toBytes(metaXml);
		updateMetaData(trcxFileName, updateTime, metaBytes);
	}

}
