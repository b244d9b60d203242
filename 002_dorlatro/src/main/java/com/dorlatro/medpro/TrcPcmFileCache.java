/*
 * Returns a path to a decoded copy of a trc file, reusing an earlier copy in the cache directory
 * when one exists. Otherwise it reads the file header, picks a decoder from the codec of the first
 * stream summary, and has a converter write the PCM version into the same directory. It returns
 * null when the file has no streams, the codec is not one handled here, the needed codec is not
 * ready, or no AMBE decoder could be allocated.
 */
package com.dorlatro.medpro;

import com.dorlatro.codec.CodecUtility;
import com.dorlatro.codec.ambe.AMBE34Decoder;
import com.dorlatro.codec.g711.G711ALawDecoder;
import com.dorlatro.codec.g711.G711ULawDecoder;
import com.dorlatro.codec.hqvq.HQVQDecoder;
import com.dorlatro.codec.speex.SPEEXDecoder;
import com.dorlatro.file.TrcFileUtility;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFileStreamSummary;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class TrcPcmFileCache
{
    private Path cacheDir;
    
    /**
     * The cache lives in the JVM temp directory named by java.io.tmpdir.
     */
    public TrcPcmFileCache()
    {
        cacheDir = Paths.get(System.getProperty("java.io.tmpdir"));
    }
    
    /**
     * Creates the directory, with any missing parents, when it is absent; a symbolic link at that
     * path counts as present. A creation failure becomes IllegalArgumentException.
     */
    public TrcPcmFileCache(Path cacheDir)
    {
        if (!Files.exists(cacheDir, LinkOption.NOFOLLOW_LINKS))
        {
            try
            {
                Files.createDirectories(cacheDir);
            }
            catch(IOException e)
            {
                throw new IllegalArgumentException("Cannot create cache directory", e);
            }
        }
        this.cacheDir = cacheDir;
    }
    
    public Path getPcmFile(String trcFileName) throws IOException
    {
        // The cache name is TrcFileUtility's unique name plus a .trc extension, the same naming
        // the converter uses, so a file it wrote is found here on the next call.
        String pcmFileName = TrcFileUtility.getUniqueFileName(trcFileName) + "." + "trc";
        Path pcmFilePath = Paths.get(cacheDir.toString(), pcmFileName);
        if (Files.exists(pcmFilePath, LinkOption.NOFOLLOW_LINKS))
        {
            return(pcmFilePath);
        }
        
        TrcFileHeader fh = TrcFileUtility.getHeader(trcFileName);
        List <TrcFileStreamSummary> tsl = fh.getStreamSummaryList();
        if (tsl.size() <= 0)
        {
            return(null);
        }

        // Only the first stream's codec picks the decoder, and codec names are matched exactly,
        // including case.
        TrcFileStreamSummary tss = tsl.get(0);
        if ("AMBE_VRP".compareTo(tss.getCodec()) == 0)
        {
            if (CodecUtility.isAmbeReady())
            {
                // The AMBE decoder is allocated for this one conversion and freed in finally, even
                // when conversion throws. A null allocation or an unready codec falls through to
                // return null.
                AMBE34Decoder decoder = CodecUtility.allocateAMBE34Decoder();
                if (decoder != null)
                {
                    // AMBE conversion goes through the sequential converter
                    TrcToTrcPcmFileConverter c = new TrcToTrcPcmFileSequentialConverter(cacheDir, decoder);
                    try
                    {
                        return(c.getPcmFile(trcFileName));
                    }
                    finally
                    {
                        CodecUtility.freeAMBE34Decoder(decoder);
                    }
                }
            }
        }
        else
        if ("HQVQ".compareTo(tss.getCodec()) == 0)
        {
            // HQVQ is converted only when CodecUtility reports it ready; SPEEX and both G.711
            // variants have no such check.
            if (CodecUtility.isHqvqReady())
            {
                TrcToTrcPcmFileConverter c = new TrcToTrcPcmFileConverter(cacheDir, new HQVQDecoder());
                return(c.getPcmFile(trcFileName));
            }
        }
        else
        if ("SPEEX".compareTo(tss.getCodec()) == 0)
        {
            TrcToTrcPcmFileConverter c = new TrcToTrcPcmFileConverter(cacheDir, new SPEEXDecoder());
            return(c.getPcmFile(trcFileName));
        }
        else
        if ("PCMA".compareTo(tss.getCodec()) == 0)
        {
            TrcToTrcPcmFileConverter c = new TrcToTrcPcmFileConverter(cacheDir, new G711ALawDecoder());
            return(c.getPcmFile(trcFileName));
        }
        else
        if ("PCMU".compareTo(tss.getCodec()) == 0)
        {
            TrcToTrcPcmFileConverter c = new TrcToTrcPcmFileConverter(cacheDir, new G711ULawDecoder());
            return(c.getPcmFile(trcFileName));
        }
        
        return(null);
    }
}
