package com.talnetix.base.audio.file;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Finds pages by the 4-byte "PAGE" mark followed by a 4-byte int time; the reverse matcher scans
 * backwards so it is given the mark reversed.
 */
public class TimeSeeker {
	private static byte PAGE_MARK[] = new byte[] {'P', 'A', 'G', 'E'};
	RandomAccessFile file;
	private MarkMatcher reverseMatcher;
	private MarkMatcher matcher;
	private int lengthMs = -1;

	public TimeSeeker(RandomAccessFile file) {
		this.file = file;
		reverseMatcher = new MarkMatcher(new byte[] {'E', 'G', 'A', 'P'});
		matcher = new MarkMatcher(PAGE_MARK);
	}

	private long getLastPagePosition() throws IOException {
		long filePointer = file.length() + 1;
		reverseMatcher.reset();
		while (!reverseMatcher.isMatching()) {
			// Steps back two and forward one per read, so each byte is read once going backwards.
			filePointer -= 2;
			if (filePointer < 0)
				return -1; // It's not a PAGE file, oops!
			file.seek(filePointer);
			byte b = file.readByte();
			filePointer += 1;
			reverseMatcher.add(b);
		}
		// Now we're at the beginning of the last page
		file.seek(filePointer + 3); // Position the file at the end of the PAGE
									// word, i.e. at the beginning of the page
									// time marker
		return (filePointer + 3); // Return the position of the page time marker
	}

	private long findPrevPageMark() throws IOException {
		long filePointer = file.getFilePointer() + 2;
		reverseMatcher.reset();
		while (!reverseMatcher.isMatching()) {
			filePointer -= 2;
			if (filePointer < 0)
				return -1; // It's not a PAGE file, oops!
			file.seek(filePointer);
			byte b = file.readByte();
			filePointer += 1;
			reverseMatcher.add(b);
		}
		// Now we're at the beginning of the previous page
		file.seek(filePointer + 3); // Position the file at the end of the PAGE
									// word, i.e. at the beginning of the page
									// time marker
		return (filePointer + 3);
	}

	private void findNextPageMark() throws IOException {
		matcher.reset();
		while (!matcher.isMatching()) {
			byte b = file.readByte();
			matcher.add(b);
		}
	}

	/**
	 * Cached after the first call; the length is the time of the last page, which is found even if
	 * that page is truncated.
	 */
	public int getLengthMs() throws IOException {
		if (lengthMs == -1) {
			long origFilePointer = file.getFilePointer();
			getLastPagePosition();
			lengthMs = file.readInt();
			file.seek(origFilePointer); // Seek to where it was before the length
										// calc
		}
		return lengthMs;
	}

	public int seekRelativeTime(int time) throws IOException {
		file.seek(0);
		findNextPageMark();
		long lowPos = file.getFilePointer();
		int lowTime = file.readInt();
		long highPos = getLastPagePosition();
		int highTime = file.readInt();
		long probePosition = highPos;
		long prevProbePosition = -1;
		int probeTime = highTime;
		// Binary search over byte positions; each probe moves forward to the next mark, so low and
		// high positions are mark starts.
		while (highTime != lowTime) {
			probePosition = (highPos + lowPos) / 2;
			file.seek(probePosition);
			findNextPageMark();
			probePosition = file.getFilePointer();
			probeTime = file.readInt();
			// The same probe twice means the range cannot shrink further.
			if (prevProbePosition == probePosition)
				break; // Check to see if we are in a loop and quit if we are
			prevProbePosition = probePosition;
			if (time > probeTime) { // Need to search higher
				lowPos = probePosition - 4; // position at the page mark
				lowTime = probeTime;
			} else { // Need to search lower
				highPos = probePosition - 4; // position at the page mark
				highTime = probeTime;
			}
		}
		if (time <= lowTime) {
			// Subtracting 4 from a mark position leaves the pointer four bytes before the mark,
			// where the caller's next page read begins.
			file.seek(lowPos - 4);
			return lowTime;
		}
		// Go backwards until we find a page with a time less than what we want
		int prevProbeTime = -1;
		// The search can end on a page later than the time wanted, so it walks back until a page
		// time is at most that time.
		while (probeTime > time) {
			if (prevProbeTime == probeTime)
				break;
			// Stepping 8 back moves behind the current mark and time so the reverse scan finds the
			// mark before it.
			if (file.getFilePointer() > 8)
				file.seek(file.getFilePointer() - 8); // skip past PAGE and time
			findPrevPageMark();
			probeTime = file.readInt();
			probePosition = file.getFilePointer() - 4; // page mark position
		}
		if (probePosition >= 4)
			file.seek(probePosition - 4);
		return probeTime;
	}

	public static void main(String[] args) throws IOException {
		new File("TestSeeker.bin").delete();
		RandomAccessFile test = new RandomAccessFile("TestSeeker.bin", "rw");
		// Page 1
		test.write(new byte[] { 'P', 'A', 'G', 'E' });
		test.writeInt(0);
		test.writeInt(24476);
		// Page 2
		test.write(new byte[] { 'P', 'A', 'G', 'E' });
		test.writeInt(10);
		test.writeInt(24476);
		test.writeInt(24476);
		// Page 3
		test.write(new byte[] { 'P', 'A', 'G', 'E' });
		test.writeInt(20);
		test.writeInt(24476);
		test.writeInt(24476);
		// Page 4
		test.write(new byte[] { 'P', 'A', 'G', 'E' });
		test.writeInt(30);
		test.writeInt(24476);
		test.writeInt(24476);
		// Page 5
		test.write(new byte[] { 'P', 'A', 'G', 'E' });
		test.writeInt(40);
		test.writeInt(24476);
		test.writeInt(24476);
		// Skip one page, inject a shorter one
		test.write(new byte[] { 'P', 'A', 'G', 'E' });
		test.writeInt(55);
		test.writeInt(24476);
		test.writeInt(24476);
		// Truncated last page
		test.write(new byte[] { 'P', 'A', 'G', 'E' });
		test.writeInt(60);
		test.write(new byte[] { 'A', 'G', 'E' });
		test.close();
		RandomAccessFile test1 = new RandomAccessFile("TestSeeker.bin", "r");
		TimeSeeker seeker = new TimeSeeker(test1);
		System.out.println("returnTime=" + seeker.seekRelativeTime(75));
		System.out.println("FinalPos=" + test1.getFilePointer());
	}
}
