/*
 * Maps each payload format to a fixed integer code from 1 to 3, and maps codes back.
 */
package com.dorlatro.ipc;

/**
 * The IPC payload data format.
 * 
 */
public enum IpcPayloadDataFormat
{
    RAW ( 1 ),
    XML ( 2 ),
    JSON ( 3 )
    ;
    
    private final int value;
    
    /**
     * Overloads the built-in name lookup to reverse value(): 2 returns XML, and any code outside 1
     * to 3 throws.
     */
    public static IpcPayloadDataFormat valueOf ( int value )
    {
        IpcPayloadDataFormat e = null;
        if ( value == 1 ) {
            e = RAW;
        } else if ( value == 2 ) {
            e = XML;
        } else if ( value == 3 ) {
            e = JSON;
        } else {
            throw new IllegalArgumentException( "Invalid value: " + value );
        }
        return e;
    }
    
    private IpcPayloadDataFormat ( int value )
    {
        this.value = value;
    }
    
    public int value ()
    {
        return value;
    }
}
