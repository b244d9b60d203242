/*
 * Each add pushes a byte into a ring the length of the mark, dropping the oldest once full;
 * isMatching then compares the ring, oldest first, against the mark.
 */
package com.talnetix.base.audio.file;

/**
 * Keeps the last bytes seen in a ring buffer and tells whether they equal the mark.
 */
public class MarkMatcher {
	private byte[] lastChrs;
	private int nextAdd = 0;
	private int first = 0;
	private int size = 0;
	private byte toMatch[];

	public MarkMatcher(byte toMatch[]) {
		this.toMatch = toMatch;
		lastChrs = new byte[toMatch.length];
	}

	public void reset() {
		nextAdd = 0;
		first = 0;
		size = 0;
	}

	public int size() {
		return size;
	}

	public void add(byte b) {
		if (size < toMatch.length) {
			lastChrs[nextAdd++] = b;
			size++;
			if (nextAdd >= toMatch.length) {
				nextAdd = 0;
			}
		} else {
			// When full, the newest byte overwrites the oldest and first moves on: with a 4-byte
			// mark, after 5 bytes first is 1.
			lastChrs[nextAdd++] = b;
			if (nextAdd >= toMatch.length) {
				nextAdd = 0;
			}
			first++;
			if (first >= toMatch.length) {
				first = 0;
			}
		}
	}

	public boolean isMatching() {
		if (size != toMatch.length) {
			return false;
		}
		// Comparison starts at the oldest byte and wraps to 0, so order matches the mark.
		int elem = first;
		for (int i = 0; i < toMatch.length; i++) {
			byte b = lastChrs[elem++];
			if (b != toMatch[i]) {
				return false;
			}
			if (elem >= toMatch.length) {
				elem = 0;
			}
		}
		return true;
	}

}
