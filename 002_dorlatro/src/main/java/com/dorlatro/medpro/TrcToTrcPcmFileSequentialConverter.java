package com.dorlatro.medpro;

import com.dorlatro.codec.Decoder;
import com.dorlatro.file.trc.TrcFileConstants;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFilePacket;
import com.dorlatro.file.trc.TrcFilePage;
import com.dorlatro.file.trc.TrcFileReader;
import com.dorlatro.file.trc.TrcFileStreamSummary;
import com.dorlatro.file.trc.TrcFileWriter;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.util.FileUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

/**
 * Converts a TRC file into a near duplicate whose audio-like packets carry 16-bit PCM instead of
 * encoded data, decoding one stream at a time into temporary files before rebuilding the output.
 */
public class TrcToTrcPcmFileSequentialConverter extends TrcToTrcPcmFileConverter {

	/**
	 * Private helper method that expands the encoded audio packets of each media stream into PCM samples, buffering the
	 * samples of each stream in a temporary file.  
	 * 
	 * @param trcFilePath
	 * @return the temporary sample files, indexed by stream number
	 * @throws IOException
	 */
	private Path[] cachePcmSamples(Path trcFilePath) throws IOException {
		// Each stream gets its own temporary file of decoded samples, so the source file is read
		// once per stream plus once for the header.
		Path[] sampleFilePaths = null;		
		TrcFileReader tfr = null;
		
		try {
			// identify all of the streams in the file
			tfr = new TrcFileReader(trcFilePath.toFile());
			TrcFileHeader trcHeader = tfr.getFileHeader();
			List<TrcFileStreamSummary> trcStreams = trcHeader.getStreamSummaryList();
			// The reader is closed right after the header is read because each stream pass below
			// opens a fresh reader from the start of the file.
			tfr.close();
			tfr = null;
			
			// for each stream, create a file with the expanded PCM audio samples
			sampleFilePaths = new Path[trcStreams.size()];
			// Array slot idx matches the packet stream number, which createPcmFile relies on when
			// it indexes the cached files by stream number.
			for (int idx = 0; idx < sampleFilePaths.length; idx++) {
				// create a media file reader (for a single stream)
				tfr = new TrcFileReader(trcFilePath.toFile());

				// create a temporary file and a stream for writing to it
				File sampleFile = File.createTempFile("psc", ".tmp");
				
				// The 64 KiB buffer keeps the many small per-packet writes from each hitting the
				// disk.
				DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(sampleFile), 65536));
				
				try {
					// expand all audio packets for a single stream
					TrcFilePage inPage = null;
		        	// Pages are read until the reader signals the end with EOFException, so an
		        	// empty file just yields an empty sample file.
		        	while (true) {
	        			try {
	        				inPage = tfr.getPage();
		        		} catch (EOFException eofe) {
		        			break;  // time for a break
		        		}
		        		
	        			// A page is drained packet by packet until getPacket returns null.
	        			while (true) {
	        				TrcFilePacket inPacket = inPage.getPacket();
		        		
				        	if (inPacket == null) {
				        		break;
				        	}
		        			
				        	// we don't care about packets for other media streams (nor video ones)
				        	if ((inPacket.getStreamNumber() != idx) || !inPacket.isAudioLikePacket()) {
				        		continue;
							}
				        	
							// and we don't process audio packets that don't actually contain encoded audio samples (in the TRC file)
							byte[] encodedSamples = inPacket.getData();
				        	if (encodedSamples != null) {
								// A decode that yields no bytes aborts the whole conversion rather
								// than leaving a silent gap that would shift later samples.
								byte[] pcmSamples = decoder.decode(encodedSamples, 0, encodedSamples.length);
								if (pcmSamples.length <= 0) {
									throw new IOException("Decoding failed");
								}
								dos.write(pcmSamples);
							}
		        		}
		        	}
				} catch (IOException ioe) {
					throw ioe;
				} finally {
	        		// The output stream is closed even on failure so the temporary file is not
	        		// left locked, but on failure the file is not recorded in the result.
	        		dos.close();
	        	}
				tfr.close();
	        	tfr = null;
	        			        	
	        	// The path is stored only after the stream is fully written and closed.
	        	sampleFilePaths[idx] = sampleFile.toPath();
			}
			
		} catch (Exception e) {
			throw e;
		} finally {
        	// clean-up
        	if (tfr != null) tfr.close(); 
		} 
					
		return sampleFilePaths;
	}
	@Override
	protected void createPcmFile(Path trcFilePath, Path pcmFilePath) throws IOException {
		// cache the samples in temporary PCM files
		Path[] sampleFilePaths = cachePcmSamples(trcFilePath);
		// One input stream per cached sample file, indexed by stream number.
		DataInputStream[] diStreams = new DataInputStream[sampleFilePaths.length];
				
		TrcFileReader tfr = null;
		TrcFileWriter tfw = null;
		
		try {
			// backfill the cached PCM samples
			tfr = new TrcFileReader(trcFilePath.toFile());  // some footwork to create a near duplicate of the original TRC file
			TrcFileHeader trcHeader = tfr.getFileHeader();
			
			List<TrcFileStreamSummary> trcStreams = trcHeader.getStreamSummaryList();
			
			// we keep track of the packet rate for the audio packets (so we can read accordingly during pack creation)
			int[] streamPacketRates = new int[trcStreams.size()];			
			for (int idx = 0; idx < trcStreams.size(); idx++) {
				TrcFileStreamSummary ss = trcStreams.get(idx);
				streamPacketRates[idx] = ss.getPacketRate();
			}
			
			// The output header is the same object as the input header, so these edits also change
			// trcHeader.
			TrcFileHeader outHeader = trcHeader;
			List<TrcFileStreamSummary> outStreams = outHeader.getStreamSummaryList();
			
			for (int idx = 0; idx < outStreams.size(); idx++) {
				TrcFileStreamSummary ss = outStreams.get(idx);
				ss.setCodec("PCM");
			}
			
			// and we rewrite the header info to indicate PCM instead of some other codec
			outHeader.setStreamSummaryList(outStreams);
			TrcHeaderInfo outHeaderInfo = new TrcHeaderInfo(outHeader.getHeaderInfo());
			short encoding = TrcFileConstants.PCM_ENCODING;
			// The header-level audio encoding is switched along with each stream codec.
			outHeaderInfo.setAudioEncoding(encoding);  // 2 = 16-bit PCM
			outHeader.setHeaderInfo(outHeaderInfo.getHeaderInfo());

			tfw = new TrcFileWriter(pcmFilePath.toFile(), outHeader);

			// connect data input streams to the temporary files
			for (int idx = 0; idx < diStreams.length; idx++) {
				// The 64 KiB buffers match the ones used when the sample files were written.
				diStreams[idx] = new DataInputStream(new BufferedInputStream(new FileInputStream(sampleFilePaths[idx].toFile()), 65536));
			}
			
			// replicate the original media stream pages and packets, but insert the backfilled PCM data instead of the compressed data into all of the audio-like packets
			TrcFilePage inPage = null;
        	while (true) {
        		try {
        			inPage = tfr.getPage();
        		} catch (EOFException eofe) {
        			break;  // time for a break anagain.
        		}
        				        		
				// Every output page takes the file start time from the header rather than the time
				// of its input page.
				TrcFilePage outPage = new TrcFilePage(outHeader.getStartTime());
				
				while (true) {
	        		TrcFilePacket inPacket = inPage.getPacket();
	        		
		        	if (inPacket == null) {
		        		break;
		        	}
		        	
		        	// Packets are copied first so non-audio packets pass through unchanged.
		        	TrcFilePacket outPacket = new TrcFilePacket(inPacket);
		        	
		        	// process the audio like packets *only*
		        	if (inPacket.isAudioLikePacket()) {
			        	// read backfilled data from the respective input stream (raw 16-bit PCM data)
			        	int pcmByteCnt = streamPacketRates[inPacket.getStreamNumber()] * 2 * 8;
			        	byte[] pcmSamples = new byte[pcmByteCnt];
						int byteCnt = diStreams[inPacket.getStreamNumber()].read(pcmSamples);
						// Once a stream's cached samples run out, that stream's further packets
						// are skipped while the page's other packets are kept.
						if (byteCnt <= 0) {
							// hopefully, the length of the cached PCM samples always equals the duration of the entire media file playback, but looks like it does not
							continue;
						}
						outPacket.setData(pcmSamples);				
		        	}
					
		        	outPage.addPacket(outPacket);
				}
				
				tfw.addPage(outPage);
        	}			
		} catch (Exception e) {
			throw e;
		} finally {
        	// clean-up
        	if (tfr != null) tfr.close();
        	if (tfw != null) tfw.close();
        	
        	// Streams are closed before the temporary files are deleted.
        	for (DataInputStream dis : diStreams) {
        		if (dis != null) dis.close();
        	}
        	
		        // The temporary sample files are removed whether or not the conversion succeeded.
		        for (Path p : sampleFilePaths) {
				FileUtility.deleteFile(p);
        	}
		} 		
	}

	public TrcToTrcPcmFileSequentialConverter(Decoder decoder) {
		super(decoder);
	}

	public TrcToTrcPcmFileSequentialConverter(Path workingDir, Decoder decoder) {
		super(workingDir, decoder);
	}

}
