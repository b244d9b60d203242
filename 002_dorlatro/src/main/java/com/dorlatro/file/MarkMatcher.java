package com.dorlatro.file;

/**
 * Parsing helper class that keeps a "window" on the last N bytes added.
 * If that window matches the byte sequence specified during creation
 * isMatching returns "true".
 */
public class MarkMatcher
{
	private byte[] toMatch;
	
	/**
	 * Circular buffer of the last toMatch.length bytes; first is the oldest slot and nextAdd the
	 * slot that is written next.
	 */
	private byte[] lastChrs;
	private int nextAdd = 0;
	private int first = 0;
	private int size = 0;
	private long addCnt;

	/**
	 * create a MarkMatcher object. 
	 * @param toMatch byte sequence to match
	 */ 
	public MarkMatcher (byte[] toMatch)
	{
		this.toMatch = toMatch;
		lastChrs = new byte[toMatch.length];
		reset();
	}

	/**
	 * reset all collected data, including the add count
	 */ 
	public void reset ()
	{
		nextAdd = 0;
		first = 0;
		size = 0;
		addCnt = 0;
	}

	/**
	 * @return	total number of bytes added since the last reset
	 */ 
	public long getAddCnt ()
	{
		return addCnt;
	}

	/**
	 * Add a byte to the window, dropping the oldest byte once it is full.
	 * @param b	byte to add
	 */ 
	public void add (byte b)
	{
		addCnt++;

		// While filling, first stays at 0; once full, each add overwrites the oldest byte and
		// moves first on by one, so first and nextAdd stay equal.
		if (size < toMatch.length)
		{
			lastChrs[nextAdd++] = b;
			size++;
			
			if (nextAdd >= toMatch.length)
				nextAdd = 0;
		}
		else
		{
			lastChrs[nextAdd++] = b;
			if (nextAdd >= toMatch.length)
				nextAdd = 0;

			first++;
			if (first >= toMatch.length)
				first = 0;
		}
	}

	/**
	 * @return true if the tracking matched the last N bytes added.
	 */ 
	public boolean isMatching ()
	{
		// No match is possible until at least toMatch.length bytes have been added since the last
		// reset.
		if (size != toMatch.length)
			return false;
		
		// Compare in arrival order, starting at the oldest byte and wrapping at the array end.
		int matchIndex = first;
		
		for (int i = 0; i < toMatch.length; i++)
		{
			byte b = lastChrs[matchIndex++];
			if (b != toMatch[i])
				return false;
			
			if (matchIndex >= toMatch.length)
				matchIndex = 0;
	
		}

		return true;
	}
	
	
}
