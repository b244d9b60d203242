/*
 * Converts a trc file whose audio is encoded into a trc file of the same layout that holds decoded
 * PCM, keeping the result in a working directory for reuse. getPcmFile builds the output name and
 * returns an existing file at once. Otherwise it calls createPcmFile and deletes any partial
 * output if that fails. createPcmFile copies the header with every stream marked as PCM, then
 * copies page by page, passing the data of audio-like packets through the decoder and keeping
 * other packets as they are.
 */
package com.dorlatro.medpro;

import com.dorlatro.codec.Decoder;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.trc.TrcFileConstants;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFilePacket;
import com.dorlatro.file.trc.TrcFilePage;
import com.dorlatro.file.trc.TrcFileReader;
import com.dorlatro.file.trc.TrcFileStreamSummary;
import com.dorlatro.file.trc.TrcFileWriter;
import com.dorlatro.file.trc.TrcHeaderInfo;
import com.dorlatro.util.FileUtility;

import java.io.EOFException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class TrcToTrcPcmFileConverter
{
    /**
     * Directory that receives converted files, and where getPcmFile looks for earlier output.
     */
    protected Path workingDir;
    
    /**
     * Decoder applied to the data of each audio-like packet, in file order.
     */
    protected Decoder decoder;
    
    protected void createPcmFile(Path trcFilePath, Path pcmFilePath) throws IOException
    {
        TrcFileReader tfr = null;
        TrcFileWriter tfw = null;
        try
        {
            tfr = new TrcFileReader(trcFilePath.toFile());
            // The header object taken from the reader is changed in place and then used as the
            // output header.
            TrcFileHeader outHeader = tfr.getFileHeader();
            List <TrcFileStreamSummary> outStreams = outHeader.getStreamSummaryList();
            for (int idx = 0; idx < outStreams.size(); idx++)
            {
                TrcFileStreamSummary ss = outStreams.get(idx);
                // Every stream is relabelled PCM, not only the first.
                ss.setCodec("PCM");
            }
            outHeader.setStreamSummaryList(outStreams);
            // Header info is wrapped in a TrcHeaderInfo to change the audio encoding, then stored
            // back into the header.
            TrcHeaderInfo outHeaderInfo = new TrcHeaderInfo(outHeader.getHeaderInfo());
            short encoding = TrcFileConstants.PCM_ENCODING;
            outHeaderInfo.setAudioEncoding(encoding);
            outHeader.setHeaderInfo(outHeaderInfo.getHeaderInfo());
            tfw = new TrcFileWriter(pcmFilePath.toFile(), outHeader);
            TrcFilePage inPage = null;
            while(true)
            {
                // Pages are read until the reader throws EOFException, which marks the normal end
                // of input.
                try
                {
                    inPage = tfr.getPage();
                }
                catch(EOFException e)
                {
                    break;
                }
                // Each output page is stamped with the header's start time.
                TrcFilePage outPage = new TrcFilePage(outHeader.getStartTime());
                while(true)
                {
                    TrcFilePacket inPacket = inPage.getPacket();
                    if (inPacket == null)
                    {
                        break;
                    }
                    
                    // The output packet is built from the input packet; only the data of
                    // audio-like packets is replaced.
                    TrcFilePacket outPacket = new TrcFilePacket(inPacket);
                    if (inPacket.isAudioLikePacket())
                    {
                        byte [] encodedSamples = inPacket.getData();
                        if (encodedSamples != null)
                        {
                            // Each packet's data is decoded by itself, and audio-like packets
                            // without data keep what the output packet was built with.
                            byte [] pcmSamples = decoder.decode(encodedSamples, 0, encodedSamples.length);
                            // An empty decoder result aborts the whole conversion.
                            if (pcmSamples.length <= 0)
                            {
                                // getPcmFile deletes the partly written output after this
                                // exception.
                                throw new IOException("Decoding failed");
                            }
                            outPacket.setData(pcmSamples);
                        }
                    }
                    
                    outPage.addPacket(outPacket);
                }
                
                tfw.addPage(outPage);
            }
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
            // The reader is closed before the writer on both success and failure.
            if (tfr != null)
            {
                tfr.close();
            }
            if (tfw != null)
            {
                tfw.close();
            }
        }
    }
    

    /**
     * The working directory is the JVM temp directory, which this constructor does not create.
     */
    public TrcToTrcPcmFileConverter(Decoder decoder)
    {
        workingDir = Paths.get(System.getProperty("java.io.tmpdir"));
        this.decoder = decoder;
    }
    
    /**
     * Creates the working directory through FileUtility.createDirs; an IOException there becomes
     * IllegalArgumentException.
     */
    public TrcToTrcPcmFileConverter(Path workingDir, Decoder decoder)
    {
        try
        {
            FileUtility.createDirs(workingDir);
        }
        catch(IOException e)
        {
            throw new IllegalArgumentException("Cannot create working directory", e);
        }
        this.workingDir = workingDir;
        this.decoder = decoder;
    }
    
    public Path getPcmFile(String trcFileName) throws IOException
    {
        // The output name is TrcFileUtility's unique name for the input plus .trc, so the same
        // input maps to the same converted file.
        String pcmFileName = TrcFileUtility.getUniqueFileName(trcFileName) + "." + "trc";
        Path pcmFilePath = Paths.get(workingDir.toString(), pcmFileName);
        if (Files.exists(pcmFilePath, LinkOption.NOFOLLOW_LINKS))
        {
            return(pcmFilePath);
        }
        
        Path trcFilePath = Paths.get(trcFileName);
        try
        {
            createPcmFile(trcFilePath, pcmFilePath);
        }
        catch(IOException | RuntimeException e)
        {
            // Removes any partly written output so a later call does not return it as a finished
            // file, then rethrows the original exception.
            Files.deleteIfExists(pcmFilePath);
            throw e;
        }
        return(pcmFilePath);
    }
}
