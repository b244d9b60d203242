package com.talnetix.tech.util;

import java.io.PrintStream;

/**
* Dump out strings of bytes as a hex dump.
*/
public class HexDumper
{

    // constructors /////////////////////////////////////////////////

    public HexDumper()
    {
        // A dumper starts with the offset counter at 0, an empty 16-byte row buffer and no bytes
        // pending.
        init();
        itsPrinter = System.out;
    }


    public HexDumper( PrintStream ps )
    {
        init();
        itsPrinter = ps;
    }


    // public methods //////////////////////////////////////////////

    /**
     * Write out the specified byte in hex format.
     */
    public void writeByte ( int value )
    {
        // Bytes are held until 16 accumulate; a full row is printed at once, so itsNbytes is
        // always below 16 between calls.
        itsBytes[itsNbytes] = (byte) value;
        itsNbytes++;
        if ( itsNbytes >= itsBytes.length )
            flush();
    }


    /**
     * Write out the specified bytes in hex format.  Always flushes out all
     * bytes.
     */
    public void writeBytes ( byte[] bytes )
    {
        writeBytes( bytes, 0, bytes.length );
    }


    /**
     * Write out a series of bytes in hex format, starting at data[start] for a length
     * of nbytes.  Always flushes out all bytes.
     */
    public void writeBytes ( byte[] bytes, int start, int nbytes )
    {
        for ( int i = 0; i < nbytes; i++ )
            writeByte( bytes[i+start] );
        // Prints any partial row left after the loop, so each call ends on a complete line even
        // for fewer than 16 bytes.
        flush();
    }


    /**
     * Just flush out any left over bytes.
     */
    public void flush()
    {
        // Check for no output
        if ( itsNbytes > 0 )
        {
            // The offset column counts the bytes printed in earlier rows, padded to at least 4 hex
            // digits; after two full rows it shows 0020.
            itsPrinter.print( HexDigits( itsCounter, 4 ) );
            itsPrinter.print( ": " );

            // print out the hex values
            printHexValues();

            // Print out the ASCII chars
            printAsciiValues();

            itsPrinter.print( "\n" );
            // The offset advances only when a row is actually printed, so an empty flush leaves it
            // unchanged.
            itsCounter += itsNbytes;
            itsNbytes = 0;
        }
    }


    // protected methods /////////////////////////////

    /**
     * Initialize the dumper to it's starting state.
     */
    protected void init()
    {
        itsCounter = 0;
        itsBytes   = new byte[16];
        itsNbytes  = 0;
    }


    /**
     * Print out the value as a 2 digit hex number.
     * @param byteValue Byte to print out.
     */
    protected String HexByte( int byteValue )
    {
        // Masking with 0xff stops a negative byte from sign-extending; -1 prints as ff, not
        // ffffffff.
        return HexDigits( byteValue & 0xff, 2 );
    }


    /**
    * Write out the specified value formatted as a hex number.
    *
    * @param value Integer value to print.
    * @param width Minimum amount of characters to use.
    *
    * @return Return a string that is the hex number of the value.
    */
    protected String HexDigits( int value, int width )
    {
        String hex = Integer.toHexString( value );
        StringBuffer buf = new StringBuffer();

        // Pads on the left only; a value wider than width is returned whole, e.g. 0x12345 with
        // width 4 gives 12345.
        while( buf.length() + hex.length() < width )
            buf.append( "0" );
        return buf.toString() + hex;
    }


    /**
     * Print out a group of bytes in hex format.
     */
    protected void printHexValues()
    {
        int i;

        for( i = 0; i < itsNbytes; i++ )
        {
            itsPrinter.print( HexByte( (int) itsBytes[i] ) );
            itsPrinter.print( " " );
        }

        // Three spaces per missing byte keep the ASCII column of a short row aligned with full
        // rows.
        for( ;i < itsBytes.length; i++ )
            itsPrinter.print( "   " );
    }


    /**
     * Print out a group of bytes as ascii strings.  Replace non-printable characters with a period ('.').
     */
    protected void printAsciiValues()
    {
        int i;

        itsPrinter.print( "*" );

        for( i = 0; i < itsNbytes; i++ )
        {
            // Only 32..126 print as themselves; bytes are signed, so 128..255 are negative here
            // and print as '.'.
            if( itsBytes[i] >= ' ' && itsBytes[i] < 127 )
                itsPrinter.print( (char)itsBytes[ i ] );
            else
                itsPrinter.print( "." );
        }

        for( ; i < itsBytes.length; i++ )
            itsPrinter.print( " " );

        itsPrinter.print( "*" );
    }


    // private data //////////////////////////////

    private int          itsCounter;
    private PrintStream  itsPrinter;
    private int          itsNbytes;

    private byte[]       itsBytes;
}
