package com.talnetix.tech.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * This class writes a .wav file to disk.
 * <p> A wav file consists of the following
 * <p> [riff id] 
 * <p> [riff chunk size]
 * <p> [riff format]
 * <p>
 * <p> [fmt id]
 * <p> [fmt chunk size]
 * <p> [format tag]
 * <p> [channels]
 * <p> [samples per second]
 * <p> [average bytes per second]
 * <p> [block align]
 * <p> [bits per sample]
 * <p>
 * <p> [data id]
 * <p> [data chunk size]
 * <p> ...data...
 */
public class WaveFileWriter 
{
    /**
     * Open the file for writing by creating a RandomAccessFile object.
     */
    public synchronized void open( String fileName ) throws IOException
    {
        // Mode "rw" creates the file if it does not exist.
        file = new RandomAccessFile( fileName, "rw" );
        // Truncating makes sure bytes from an older, longer file do not stay past the new end.
        file.setLength( 0 );
        this.fileName = fileName;
    }
    
    
    /**
     * Write an array of bytes to the file.
     * @param data the byte array to be written
     * @throws java.io.IOException
     */
    public synchronized void write( byte[] data ) throws IOException 
    {
        // Writes at the current position; after open that is 0, so writeHeader must come first or
        // the header ends up after the data.
        file.write( data );
    }
    
    
    /**
     * Write an array of bytes to the file.
     * @param data the byte array to be written
     * @throws java.io.IOException
     */
    public synchronized void write( byte[] data, int bytes ) throws IOException 
    {
        file.write( data, 0, bytes );
    }
    
    
    /**
     * Update the file length values in the wav file header and
     * close the file.
     */
    public synchronized void close() throws IOException 
    {
        check( file != null, "Shouldn't close a non open file" );
        // The header sizes are patched from the real file length before the file is closed.
        updateForFileSize( file );
        file.close();
        // Afterwards isOpen reports false; fileName keeps the last name.
        file = null;
    }
    
    
    /**
     * Find out if the file is open or not.
     * @return boolean  True if the file is open else false.
     */
    public boolean isOpen() 
    {
        return file != null;
    }
    
    
    /**
     * Get the file name.
     * @return String  Filename or null if no file has been opened.
     */
    public String getFileName() 
    {
        return fileName;
    }
    
    
    /**
     * Update a file specified by it's name
     */
    public static void updateForFileSize( String fileName ) throws IOException 
    {
        // Works on a file written elsewhere, as long as it uses the same 44-byte header layout.
        RandomAccessFile aFile = new RandomAccessFile( fileName, "rw" );
        updateForFileSize( aFile );
        aFile.close();
    }
    
    
    /**
     * Set the sample rate and recalculate the derived header values.
     * @param sampleRate
     */
    public void setSampleRate( long sampleRate )
    {
        // Each setter recomputes the derived fields; 8000 Hz, 16 bits and 1 channel give
        // blockAlign 2 and averageBytesPerSecond 16000.
        samplesPerSecond = sampleRate;
        calcBlockAlign();
        calcBytesPerSecond();
    }

    
    public void setBitsPerSample( short bitsPerS )
    {
        bitsPerSample = bitsPerS;
        calcBlockAlign();
        calcBytesPerSecond();
    }
    
    
    public void setNumberOfChannels( short numberOfChannels )
    {
        channels = numberOfChannels;
        calcBlockAlign();
        calcBytesPerSecond();
    }

    
    /**
     * Write out the header of the wav file, dumping it to standard out as hex.
     */
    public synchronized void writeHeader() throws IOException 
    {
        int location = 0;
        addToHeader( headerBuffer, 0, riffChunkID );
        // Both size fields are still 0 here; close or updateForFileSize fills them in later.
        addToHeader( headerBuffer, 4, riffChunkSize );
        addToHeader( headerBuffer, 8, riffFormat );
        
        addToHeader( headerBuffer, 12, chunkID );
        addToHeader( headerBuffer, 16, chunkSize );
        addToHeader( headerBuffer, 20, formatTab );
        addToHeader( headerBuffer, 22, channels );
        addToHeader( headerBuffer, 24, samplesPerSecond );
        addToHeader( headerBuffer, 28, averageBytesPerSecond );
        addToHeader( headerBuffer, 32, blockAlign );
        addToHeader( headerBuffer, 34, bitsPerSample );
        
        addToHeader( headerBuffer, 36, dataChunkID);
        addToHeader( headerBuffer, 40, dataChunkSize );

        // The header is printed as hex to standard out on every call.
        hexDumper.writeBytes( headerBuffer );
        hexDumper.flush();
        
        // This check comes after the dump, so on a closed writer the header is still printed
        // before the exception.
        check( file!= null, "write header should only be called on open file" );
        file.write( headerBuffer );
    }
    
    
    private static void updateForFileSize( RandomAccessFile aFile ) 
                                            throws IOException 
    {
        byte[] buffer = new byte[4];
        check( aFile != null, "Should only be called on an open file" );
        //Write the riff chunk size
        aFile.seek( 4 );
        //The riff chunk size excludes the 4 byte RIFF id and the 4 byte size field itself
        long fileLength = aFile.length();
        // For the 6 data bytes in main the file is 50 bytes long, giving riffChunkSize 42 and
        // dataChunkSize 6.
        long riffChunkSize= fileLength - 8; 
        Code.debug("Updating RiffChunkSize = "+riffChunkSize);
        addToHeader( buffer, 0, riffChunkSize );
        aFile.write( buffer, 0, 4 );
        //Write the data chunk size
        aFile.seek( 40 );
        //Remove the 44 byte header to get the audio data length
        long dataChunkSize = fileLength - 44; 
        Code.debug("Updating DataChunkSize="+dataChunkSize);
        addToHeader( buffer, 0, dataChunkSize );
        
        aFile.write( buffer, 0, 4 );
    }
    
    //Add a String to the specified location in the specified buffer
    private static void addToHeader( byte[] buffer, int location, String data)
    {
        byte[] dataBytes;
        try 
        {
            dataBytes = data.getBytes( "US-ASCII" );
            // Copies one byte per char, which holds for ASCII; the four-char IDs fill exactly four
            // bytes.
            for (int i = 0; i < data.length(); i++) 
            {
                buffer[location+i] = dataBytes[i];
            }
        }
        catch ( UnsupportedEncodingException e ) 
        {
            e.printStackTrace();
            check( false, "Cannot add String using encoding US-ASCII" );
        }
    }
    

    //Add a long to the specified location in the specified buffer
    private static void addToHeader( byte[] buffer, int location, long data )
    {
        // Little-endian, low byte first; 16000 (0x3E80) is stored as 80 3E 00 00. Bits above 32
        // are dropped.
        int b0 = (int) (data & 0xFF); 
        int b1 = (int) ((data & 0xFF00) >> 8);
        int b2 = (int) ((data & 0xFF0000) >> 16);
        int b3 = (int) ((data & 0xFF000000) >> 24);
        buffer[location]     = (byte) b0;
        buffer[location + 1] = (byte) b1;
        buffer[location + 2] = (byte) b2;
        buffer[location + 3] = (byte) b3;
    }
    
    
    //Add a short (usually 16 bit) to the specified location in the specified buffer
    private static void addToHeader( byte[] buffer, int location, short data)
    {
        int b0 = data & 0xFF;
        // The byte cast keeps only the low 8 bits, so sign extension from the shift has no effect.
        int b1 = data >> 8;
        buffer[location]     = (byte) b0;
        buffer[location + 1] = (byte) b1;
    }

    
    private void calcBytesPerSecond()
    {
        // Multiplies before dividing in long arithmetic; a bit depth that is not a multiple of 8
        // is truncated, e.g. 12-bit mono gives blockAlign 1.
        averageBytesPerSecond = samplesPerSecond * channels * bitsPerSample /8;
    }
    
    
    private void calcBlockAlign()
    {
        blockAlign = (short) (channels * bitsPerSample /8);
    }
    

    private static void check( boolean condition, 
                               String errorMessage ) 
    {
        if ( !condition ) 
        {
            // Unchecked, so a failed check propagates without being declared.
            throw new RuntimeException( errorMessage );
        }
    }
    
    private   String riffChunkID = "RIFF";
    private   long riffChunkSize = 0;
    private   String riffFormat = "WAVE";
    private   String chunkID = "fmt ";
    /**
     * Sixteen bytes, matching offsets 20 to 35 written by writeHeader.
     */
    private   long chunkSize = 16;
    private   short formatTab = 1;
    private   short channels = 1;
    private   long samplesPerSecond = 8000;
    /**
     * Stays 0 until a setter runs, even though blockAlign starts at 1.
     */
    private   long averageBytesPerSecond = 0;
    private   short blockAlign = 1;
    private   short bitsPerSample = 8;
    private   HexDumper hexDumper = new HexDumper( System.out );
    private   String dataChunkID = "data";
    private   long dataChunkSize;
    /**
     * 44 bytes: 12 for the RIFF part, 8 plus 16 for the fmt chunk and 8 for the data chunk header.
     */
    private   byte[] headerBuffer = new byte[44];
    private RandomAccessFile file = null;
    private String fileName = null;
    
    public static void main( String[] args ) throws IOException
    {
        WaveFileWriter writer = new WaveFileWriter();
        writer.open( "Test1.wav" );
        writer.setSampleRate( 8000 );
        writer.setBitsPerSample( (short) 16 );
        writer.setNumberOfChannels( (short) 1 );
        writer.writeHeader();
        writer.write( new byte[]{0x00, 0x00, 0x01, 0x00, 0x00, 0x00} );
        writer.close();
        WaveFileWriter.updateForFileSize( "Test1.wav" );

    }
}
