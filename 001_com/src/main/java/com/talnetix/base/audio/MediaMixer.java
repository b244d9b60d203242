package com.talnetix.base.audio;

import com.talnetix.base.audio.codec.Decoder;
import com.talnetix.base.audio.codec.DecoderSelector;
import com.talnetix.base.audio.codec.Encoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MediaMixer - mixes two 16 bit little-endian audio buffers sample by sample.
 * 
 * For the samples a and b of both buffers the mixed sample is
 * 
 *      (a^3 + b^3) / (a^2 + b^2)
 *
 * so the louder sample dominates the mix.
 **/

public class MediaMixer {
    
    private static Logger logger = LoggerFactory.getLogger("com.talnetix.base.audio");
    
    /** 
     * 
     * @param txBuf transmitted bytes
     * @param txFormat format of the transmitted bytes
     * @param rxBuf received bytes
     * @param rxFormat format of the received bytes
     * @param mixEncoder encoder for the mixed buffer, or null to return it decoded
     * @return the mixed buffer, or null if the buffers can not be mixed
     */
    
    public static byte[] mixAudio(byte[] txBuf, MediaFormat txFormat, byte[] rxBuf, MediaFormat rxFormat, Encoder mixEncoder)
    {
      if(txFormat == null || txBuf == null || txBuf.length <= 0)
      {
        logger.error("Cannot mix - bad TX buffer content");
        return null;
      }
      if(rxFormat == null || rxBuf == null || rxBuf.length <= 0)
      {
        logger.error("Cannot mix - bad RX buffer content.");
        return null;
      }
      
      // get the decoders
      Decoder txDecoder = DecoderSelector.getInstance().allocateDecoder(txFormat.codec);
      // A failed allocation returns null; a tx decoder already taken is given back when the rx
      // one fails.
      if(txDecoder == null){
    	  logger.error("Mixer can not decode "+ txFormat.codec);
    	  return null; 
      }
        
      Decoder rxDecoder = DecoderSelector.getInstance().allocateDecoder(rxFormat.codec);
      if(rxDecoder == null){
    	  logger.error("Mixer can not decode "+ rxFormat.codec );
          DecoderSelector.getInstance().freeDecoder(txDecoder);
          return null;
      }  
        
      // need each buf to be same size
      int MIX_BUFFER_SIZE = txDecoder.getExpansionFactor() * txBuf.length;
      
      // Both buffers must decode to the same byte count, for example 160 bytes at factor 2 on each
      // side give 320, so samples pair up one to one.
      if(rxDecoder.getExpansionFactor() * rxBuf.length != MIX_BUFFER_SIZE)
      {
        logger.error("Mixer can not mix different size buffers");
        DecoderSelector.getInstance().freeDecoder(txDecoder);
        DecoderSelector.getInstance().freeDecoder(rxDecoder);
        return null;
      }
      
      if (MIX_BUFFER_SIZE <= 0) return null;
      
      // decode each stream to ensure buf is right size
      byte[] txBufDec = new byte[MIX_BUFFER_SIZE];
      // Decoded sizes are assumed to fill the whole buffer; any shortfall stays zero and mixes as
      // silence.
      txDecoder.decode(txBuf,0,txBuf.length,txBufDec,0);
      byte[] rxBufDec = new byte[MIX_BUFFER_SIZE];
      rxDecoder.decode(rxBuf,0,rxBuf.length,rxBufDec,0);
      
      // free decoders
      DecoderSelector.getInstance().freeDecoder(txDecoder);
      DecoderSelector.getInstance().freeDecoder(rxDecoder);
      
      byte[] mixBufDec = new byte[MIX_BUFFER_SIZE];
      
      // scan buffer calculating the mixed value for each pair of samples,
      // DECODED audio is signed
      
      // loop over the bytes
      for(int byteIdx = 0; byteIdx < mixBufDec.length; byteIdx+=2)
      {
        long sab = 0;  // sum of cubes
        long ssq = 0;  // sum of squares
        
        // get the next sample of tx 
        int txSample = (txBufDec[byteIdx]&0x0ff) | (txBufDec[byteIdx+1] << 8);
        // calc a ^2
        long sq = txSample*txSample;
        // times a
        sab += sq*txSample;
        // add to sum of squares
        ssq += sq;
        // get the next sample of rx 
        int rxSample = (rxBufDec[byteIdx]&0x0ff) | (rxBufDec[byteIdx+1] << 8);
        // calc b ^2
        sq = rxSample*rxSample;
        // times b
        sab += (sq*rxSample);
        // add to sum of squares
        ssq += sq;
        
        // Two silent samples give 0 instead of dividing by zero; otherwise equal samples a give a,
        // and 1000 with 0 gives 1000.
        int mixSample = ssq == 0 ? 0 : (int)(sab / ssq);
        // store the mixed sample little-endian
        mixBufDec[byteIdx] = (byte)(mixSample & 0xff);
        mixBufDec[byteIdx+1] = (byte)(mixSample >> 8);
      }
      if(mixEncoder != null)
      {
        // need to encode for outbound stream
        byte[] mixBuf = new byte[MIX_BUFFER_SIZE / mixEncoder.getCompressionFactor()];
        mixEncoder.encode(mixBufDec,0,mixBufDec.length,mixBuf,0);
        return mixBuf;
      }
      else
      {
        return mixBufDec;
      }
    }
      
}
