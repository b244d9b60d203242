/*
 * Encrypts a TRCX file into another TRCX file and back with a hybrid scheme. A fresh AES key
 * enciphers the packets. That key, wrapped with the caller's public key, is stored in an
 * ENCRYPTED_STREAM_START packet that opens one encrypted stream, numbered 0. encrypt serializes
 * each source packet, enciphers the bytes and stores them as an ENCRYPTED packet that keeps the
 * original time position and duration, then ends the stream with STREAM_END. decrypt first scans
 * the file for the start packet to unwrap the key, then runs the packets through one cipher in
 * file order to rebuild the originals; both methods copy the source file header to the new file.
 */
package com.dorlatro.file;

import com.dorlatro.file.trcx.TrcxFilePacket;
import com.dorlatro.file.trcx.TrcxFileReader;
import com.dorlatro.file.trcx.TrcxFileWriter;
import com.dorlatro.file.trcx.TrcxPacketType;
import com.dorlatro.file.trcx.TrcxSkipException;
import com.dorlatro.file.trcx.stream.TrcxEncryptedStreamSummary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TrcxFileCryptoUtility {
    
    private static final String ENCR_ALGR = "AES";
    private static final int ENCR_KEY_LEN = 128;
    /**
     * CFB8 runs AES as a byte-wise stream cipher, so update returns as many bytes as it is given
     * and no padding is needed. Cipher state carries over from one packet to the next, so packets
     * must be deciphered in the same order they were enciphered.
     */
    private static final String ENCR_MODE = "AES/CFB8/NoPadding";
    /**
     * Fixed IV shared by encrypt and decrypt; both sides must use exactly these bytes, and their
     * count must equal the AES block size for the cipher to accept them.
     */
    private static final byte[] IV_BYTES = "17total0225rec03".getBytes();
    
    /**
     * Number of the single encrypted stream written by encrypt; decrypt looks up the wrapped key
     * under this number.
     */
    private static final int TRCX_ENCR_STREAM_NO = 0;
    
    /**
     * Fails with IOException if the source is missing or the target already exists; links are not
     * followed, so a symbolic link is judged by itself. Any failure while copying packets, runtime
     * errors included, is rethrown wrapped in IOException after both files are closed, and a
     * partly written target stays on disk.
     */
    public static void encrypt(String trcxFileName, String encryptedTrcxFileName, PublicKey publicKey) throws IOException {
        
        if (!Files.exists(Paths.get(trcxFileName), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Could not locate: " + trcxFileName);
        }
        if (Files.exists(Paths.get(encryptedTrcxFileName), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("File exists: " + encryptedTrcxFileName);
        }
        
        SecretKey secretKey = null;
        try {
            KeyGenerator keyGenenerator = KeyGenerator.getInstance(ENCR_ALGR);
            // A new 128-bit key is made on every call, so each encrypted file has its own key.
            keyGenenerator.init(ENCR_KEY_LEN);
            secretKey = keyGenenerator.generateKey();
        } catch (GeneralSecurityException gse) {
            throw new IOException("Cannot create media encryption key", gse);
        }

        Cipher aesCipher = null;
        try {
            aesCipher = Cipher.getInstance(ENCR_MODE);
            aesCipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(IV_BYTES));
        } catch (GeneralSecurityException gse) {
            throw new IOException("Cannot create media encryption cipher", gse);
        }
        
        Cipher keyCipher = null;
        byte[] encryptedSecretKey = null;
        try {
            // The wrapping cipher is chosen only by the public key's algorithm name, so that
            // algorithm's default mode and padding apply; decrypt picks its cipher from the
            // private key's algorithm name in the same way, and the two must match.
            keyCipher = Cipher.getInstance(publicKey.getAlgorithm());
            keyCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            encryptedSecretKey = keyCipher.doFinal(secretKey.getEncoded());
        } catch (GeneralSecurityException gse) {
            throw new IOException("Cannot encrypt the secret key", gse);
        }
        
        TrcxFileWriter efw = null;
        TrcxFileReader fr = null;
        try {
            fr = new TrcxFileReader(new File(trcxFileName));
            efw = new TrcxFileWriter(new File(encryptedTrcxFileName), fr.getFileHeader());
            
            long streamSeqNo = 0;
            long timePosition = fr.getFileHeader().getStartTime();
            // The key packet has sequence number 0 and duration 0, and it is stamped with the
            // header start time, so it comes before every data packet.
            TrcxFilePacket ep = new TrcxFilePacket(TrcxPacketType.ENCRYPTED_STREAM_START,
                    timePosition, 0, TRCX_ENCR_STREAM_NO, streamSeqNo, encryptedSecretKey);
            efw.addPacket(ep);
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The writer is flushed after every 10 packets and once more when the end marker is
            // written.
            final int FLUSH_WATER_MARK = 10;
            int packetCnt = 0;
            while (true) {
                TrcxFilePacket p = null;
                try {
                    p = fr.getPacket();
                } catch (TrcxSkipException ts) {
                    // Packets the reader marks as skippable are dropped and never reach the
                    // encrypted file.
                    continue;
                } catch (EOFException ee) {
                    // The end marker takes the next sequence number and the time position of the
                    // last copied packet, or the header start time if none was copied. Example:
                    // three source packets give start 0, encrypted 1 to 3, end 4.
                    streamSeqNo++;
                    ep = new TrcxFilePacket(TrcxPacketType.STREAM_END,
                            timePosition, 0, TRCX_ENCR_STREAM_NO, streamSeqNo);
                    efw.addPacket(ep);

                    efw.flush();
                    break;
                }
                
                // The buffer is reused, and reset empties it, so each encrypted chunk holds
                // exactly one serialized packet.
                baos.reset();
                p.write(dos);
                
                byte[] encryptedData = aesCipher.update(baos.toByteArray(), 0, baos.size());
                
                streamSeqNo++;
                // Time position and duration stay in clear on each ENCRYPTED packet, so they can
                // be read without the key.
                timePosition = p.getTimePosition();
                ep = new TrcxFilePacket(TrcxPacketType.ENCRYPTED,
                        timePosition, p.getTimeDuration(), TRCX_ENCR_STREAM_NO, streamSeqNo, encryptedData);
                efw.addPacket(ep);
                
                packetCnt++;
                if (packetCnt >= FLUSH_WATER_MARK) {
                    efw.flush();
                    packetCnt = 0;
                }
            }
        } catch (Throwable t) {
            throw new IOException("Cannot encrypt file", t);
        } finally {
            if (fr != null) fr.close();
            if (efw != null) efw.close();
        }
    }

    /**
     * Uses the same existence checks as encrypt, with the roles of the two files swapped. The
     * encrypted file is read twice: first by getEncryptedStreamSummaries to find the wrapped key,
     * then again to decipher the packets.
     */
    public static void decrypt(String encryptedTrcxFileName, String trcxFileName, PrivateKey privateKey) throws IOException {
        
        if (!Files.exists(Paths.get(encryptedTrcxFileName), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Could not locate: " + encryptedTrcxFileName);
        }
        if (Files.exists(Paths.get(trcxFileName), LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("File exists: " + trcxFileName);
        }
        
        Map<Integer, TrcxEncryptedStreamSummary> essMap = TrcxFileUtility.getEncryptedStreamSummaries(encryptedTrcxFileName);
        // There must be exactly one encrypted stream. It must be stream 0 and carry non-empty key
        // data; any other layout is rejected.
        if (essMap.size() != 1) {
            throw new IOException("Unsupported encryption strategy used in: " + encryptedTrcxFileName);
        }
        TrcxEncryptedStreamSummary ess = essMap.get(new Integer(TRCX_ENCR_STREAM_NO));
        if ((ess == null) || (ess.cryptoData == null) || (ess.cryptoData.length <= 0)) {
            throw new IOException("Unsupported encryption strategy used in: " + encryptedTrcxFileName);
        }
        
        SecretKey secretKey = null;
        try {
            Cipher keyCipher = Cipher.getInstance(privateKey.getAlgorithm());
            keyCipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] secretKeyBytes = keyCipher.doFinal(ess.cryptoData);
            // The unwrapped bytes are used directly as the AES key, so their length sets the key
            // size.
            secretKey = new SecretKeySpec(secretKeyBytes, ENCR_ALGR);
        } catch (GeneralSecurityException gse) {
            throw new IOException("Cannot decrypt the secret key", gse);
        }
        
        Cipher aesCipher = null;
        try {
            aesCipher = Cipher.getInstance(ENCR_MODE);
            aesCipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(IV_BYTES));
        } catch (GeneralSecurityException gse) {
            throw new IOException("Cannot create media encryption cipher", gse);
        }
        
        TrcxFileWriter fw = null;
        TrcxFileReader efr = null;
        try {
            efr = new TrcxFileReader(new File(encryptedTrcxFileName));
            fw = new TrcxFileWriter(new File(trcxFileName), efr.getFileHeader());
            
            final int FLUSH_WATER_MARK = 10;
            int packetCnt = 0;
            while (true) {
                TrcxFilePacket ep = null;
                try {
                    ep = efr.getPacket();
                    // The key packet is skipped, and STREAM_END stops output even if more packets
                    // follow. Every other packet is treated as enciphered data and run through the
                    // cipher.
                    if (ep.getPacketType() == TrcxPacketType.ENCRYPTED_STREAM_START) continue;
                    if (ep.getPacketType() == TrcxPacketType.STREAM_END) break;
                } catch (EOFException ee) {
                    break;
                }                
                
                // This call must run in file order on the same cipher object, because CFB8 feeds
                // the state left by the previous packet into this one.
                byte[] decryptedData = aesCipher.update(ep.getData(), 0, ep.getData().length);
                ByteArrayInputStream bais = new ByteArrayInputStream(decryptedData);
                DataInputStream dis = new DataInputStream(bais);
                TrcxFilePacket p = new TrcxFilePacket();
                // The decrypted bytes must hold one complete serialized packet, as written by
                // encrypt.
                p.read(dis);
                
                fw.addPacket(p);
                
                packetCnt++;
                if (packetCnt >= FLUSH_WATER_MARK) {
                    fw.flush();
                    packetCnt = 0;
                }
            }
            // The final flush writes out any packets still waiting below the 10-packet mark.
            fw.flush();
        } catch (Throwable t) {
            throw new IOException("Cannot encrypt file", t);
        } finally {
            if (efr != null) efr.close();
            if (fw != null) fw.close();
        }
    }
}
