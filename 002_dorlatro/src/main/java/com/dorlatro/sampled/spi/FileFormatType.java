/*
 * Defines Java Sound file-type constants that pair a name with an extension; the readers match
 * file names against these extensions, and the writers compare requested types with them.
 */
package com.dorlatro.sampled.spi;

import javax.sound.sampled.AudioFileFormat.Type;

public class FileFormatType extends Type {

	public static final Type ALAW =  new FileFormatType("ALAW", "alaw");
	public static final Type ULAW =  new FileFormatType("ULAW", "ulaw");
	public static final Type TRC =   new FileFormatType("TRC", "trc");
	public static final Type TRCX =  new FileFormatType("TRCX", "trcx");
	public static final Type PCM =   new FileFormatType("PCM", "pcm");
		
	public FileFormatType(String name, String extension) {
		super(name, extension);
	}
	
}
