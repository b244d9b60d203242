/*
 * Buffers packets in memory and writes them on flush, after the file header, which is skipped when
 * appending. flush sorts the buffer by time position and stamps each packet with a running global
 * sequence number. addPacket rejects a packet earlier than the last flushed time position, so
 * order is enforced across flushes, while the sort orders packets within a buffer. close flushes,
 * closes both streams, resets the counters, and turns a flush failure into IllegalStateException.
 */
package com.dorlatro.file.trcx;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Create TRCX files.
 * 
 */
public class TrcxFileWriter {
	
	private TrcxFileHeader fileHeader;
	private List<TrcxFilePacket> packetsBuffer;
	private BufferedOutputStream bos;
	private DataOutputStream dos;
	private long nextSequenceNumber;
	private long lastTimePosition;
	private boolean append;

	/**
	 * Reuses a caller's BufferedOutputStream; any other stream is wrapped with a 16 KiB buffer. If
	 * the header write fails, the streams are closed before the error is rethrown.
	 */
	private void open(OutputStream os) throws IOException {
		try {
			if (os instanceof BufferedOutputStream) {
				bos = (BufferedOutputStream)os;
			} else {
				bos = new BufferedOutputStream(os, 16384);
			}
			dos = new DataOutputStream(bos);
			if (!append) { // when appending, the header is already in the file
				fileHeader.write(dos);
			}
		} catch (IOException ioe) {
			close();
			throw ioe;
		}
	}
	
	private TrcxFileWriter(TrcxFileHeader fileHeader, boolean append) {
		this.fileHeader = fileHeader;
		this.packetsBuffer = new LinkedList<TrcxFilePacket>();
		this.bos = null;
		this.dos = null;
		this.nextSequenceNumber = 0L;
		this.lastTimePosition = 0L;
		this.append = append;
	}

	public TrcxFileWriter(File file, TrcxFileHeader fileHeader, boolean append) throws IOException {
		this(fileHeader, append);
		FileOutputStream fos = null;
		try {
			// In append mode writing starts at the end of the existing file; otherwise the file is
			// truncated.
			fos = new FileOutputStream(file, this.append);
			open(fos);
		} catch (IOException ioe) {
			try {
				if (fos != null) fos.close();
			} catch (IOException ignore) {}
			throw ioe;
		}
	}

	public TrcxFileWriter(File file, TrcxFileHeader fileHeader) throws IOException {
		this(file, fileHeader, false);
	}

	public TrcxFileWriter(OutputStream os, TrcxFileHeader fileHeader) throws IOException {
		this(fileHeader, false);
		open(os);
	}

	public long getNextSequenceNumber() {
		return this.nextSequenceNumber;
	}

	public long getLastTimePosition() {
		return this.lastTimePosition;
	}

	public void close() {
		IOException failure = null;
		try {
			flush();
		} catch (IOException ioe) {
			// When dos is null, flush fails only because there is no stream, so that failure is
			// ignored and a second close stays quiet.
			if (this.dos != null) failure = ioe;
		}
		try {
			if (this.dos != null) {
				this.dos.flush();
				this.dos.close();
			}
		} catch (IOException notThrown) {}
		try {
			if (this.bos != null) {
				this.bos.close();
			}
		} catch (IOException notThrown) {}
		bos = null;
		dos = null;
		this.nextSequenceNumber = 0L;
		this.lastTimePosition = 0L;
		if (failure != null) throw new IllegalStateException("Cannot write buffered packets", failure);
	}
	
	public void flush() throws IOException {
		if (this.dos == null) throw new IOException("Cannot flush - no stream to write to");
		if (packetsBuffer.isEmpty()) {
			dos.flush();
			return;
		}
		// Collections.sort is stable, so packets with equal times keep their insertion order.
		// Example: buffered times 200, 100, 100 are written as 100, 100, 200 with sequence numbers
		// n, n+1, n+2, leaving lastTimePosition at 200.
		Collections.sort(packetsBuffer, new Comparator<TrcxFilePacket>() {

			@Override
			public int compare(TrcxFilePacket p1, TrcxFilePacket p2) {
				if (p1.getTimePosition() < p2.getTimePosition())
					return -1;
				if (p1.getTimePosition() > p2.getTimePosition())
					return 1;
				return 0;
			}
		});
		for (Iterator<TrcxFilePacket> itr=packetsBuffer.iterator(); itr.hasNext() ; ) {
			TrcxFilePacket packet = itr.next();
			packet.setGlobalSequenceNumber(this.nextSequenceNumber);
			packet.write(dos);
			this.nextSequenceNumber++;
			this.lastTimePosition = packet.getTimePosition();
		}
		// The buffer is cleared only after every packet in it has been written.
		packetsBuffer.clear();
		dos.flush();
	}

	public void addPacket(TrcxFilePacket packet) throws IOException {
		if (this.dos == null) throw new IOException("Cannot add packet - no stream to write to");
		// lastTimePosition advances only on flush, so packets buffered between flushes may arrive
		// in any order. Example: after a flush ending at 500, a packet at 400 is rejected, while
		// 700 then 600 are both accepted and sorted.
		if (packet.getTimePosition() < this.lastTimePosition) {
			throw new TrcxOrdinalException("Bad time position: "+packet.getTimePosition()+" < "+this.lastTimePosition);	
		}
		if (!packetsBuffer.add(packet)) {
			throw new TrcxOrdinalException("Cannot add packet");
		}
	}
}
