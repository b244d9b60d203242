package com.talnetix.tech.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Encrypts a file using a very easy method; a single character key
 * is XORed against each character of the file content.
 */

public class SimpleFileEncrypter
{
    private SimpleFileEncrypter( int key )
    {
        cipherKey = (char)key;
    }


    public static SimpleFileEncrypter getInstance()
    {
        // The single instance is created on first request and always uses the same key, so every
        // file shares one key.
        if ( sInstance == null )
        {
            sInstance = new SimpleFileEncrypter( 7 );
        }
        return sInstance;
    }


    /**
     * Encrypts a file.
     * @param inputFile  Fully qualified path of file to encrypt
     * @param outputFile Fully qualified path of encrypted file
     * @throws IOException
     */
    public void encrypt( String inputFile, String outputFile ) throws IOException
    {
        // The output is created and truncated before the input is opened, so a missing input still
        // leaves an empty output file.
        BufferedWriter out = new BufferedWriter( new FileWriter( outputFile, false ) );
        BufferedReader in  = new BufferedReader( new FileReader( inputFile ) );
        String line;
        // readLine drops line terminators; each line is rewritten with the platform separator, so
        // line endings may change and a last line without one gains one.
        while ((line = in.readLine()) != null)
        {
            line = new String( doSymmetric(line) );
            out.write(line );
            out.newLine();
        }
        in.close();
        out.close();
    }
    
    
    /**
     * Decrypts a file.
     * @param inputFile  Fully qualified path of file to decrypt
     * @param outputFile Fully qualified path of decrypted file
     * @throws IOException
     */
    public void decrypt( String inputFile, String outputFile ) throws IOException
    {
        // XORing twice with the same key restores each char, so decryption is the same operation
        // as encryption.
        encrypt( inputFile, outputFile );
    }


    /*
     * XORs each character of the text with the cipher key.
     */
    private char[] doSymmetric( String plainText )
    {
        char[] cipherText = new char[ plainText.length() ];
        for (int i = 0; i < plainText.length(); i++)
        {
            cipherText[ i ] = (char) (plainText.charAt( i ) ^ cipherKey);
        }
        return cipherText;
    }
    
    
    public static void main( String[] args )
    {
        try
        {
            getInstance().decrypt("c:\\worktemp\\systemJ.cry", "c:\\worktemp\\systemJ.txt" );
            getInstance().decrypt("c:\\worktemp\\systemC.cry", "c:\\worktemp\\systemC.txt" );
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
    }

    private char cipherKey;  // XOR against the plain text to produce cipher text, which is also the decryption routine
    private static SimpleFileEncrypter sInstance = null; 
}
