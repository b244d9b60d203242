/*
 * Runs a background job that converts stored A-law and u-law recordings to Speex and records the
 * change in the recording metadata. The single instance registers itself as a settings listener,
 * and generalSettingsChanged starts the timer-driven worker when compression is enabled and stops
 * it otherwise. Each worker run fetches batches of recordings to convert, A-law first and then
 * u-law, and passes them to transcodeFiles. That method runs a SpeexFileTranscoder per file and
 * handles its result codes. For each success the run updates the database and swaps the Speex
 * output in for the original file. okToTranscode is checked between steps, so a run stops when the
 * recorder is busy or shutdown is requested.
 */
package com.talnetix.dom.transcoder;

import com.talnetix.app.bom.EncoderNames;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.audio.file.StreamInfoSummary;
import com.talnetix.base.audio.file.TRAudioFile;
import com.talnetix.base.db.FileNameDTO;
import com.talnetix.base.db.RecordingMetaDataDAO;
import com.talnetix.base.db.SystemDB;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.base.settings.db.SettingsAdaptor;
import com.talnetix.base.util.DBCodec;
import com.talnetix.dom.status.RecorderStatusMgr;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.FileMgr;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.PersistenceException;

import org.apache.log4j.Logger;

public class SpeexTranscoder extends SettingsAdaptor {
    private static Logger logger = Logger.getLogger("com.talnetix.dom.transcoder");
    /**
     * Created when the class is loaded; its constructor adds it as a listener on EmbeddedDB, but
     * no timer is started until initialise runs.
     */
    private static SpeexTranscoder sInstance = new SpeexTranscoder();
    
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final int TASK_PERIOD = 5 * 60 * 1000;
    /**
     * Checked only after a whole batch is committed, so with batches of 100 a run ends after 36
     * full batches.
     */
    private static final int MAX_PER_RUN = 3600;
    private static final int MAX_BATCH_SIZE = 100;
    /**
     * Transcoding is held off only while more than 10 calls are active, so exactly 10 still allows
     * it.
     */
    private static final int MAX_ACTIVE_CALLS = 10;
    
    private TranscoderWorker worker;
    private SafeTimer timer;
    
    /**
     * Set by shutdown and read by okToTranscode, so a run already in progress leaves its loops at
     * the next check.
     */
    private boolean stopTranscoding;
    
    private RecordingMetaDataDAO rmdDao;
    
    public static SpeexTranscoder getInstance() {
        return sInstance;
    }
    
    @Override
    public void generalSettingsChanged() {
        GeneralSettings generalSetting = EmbeddedDB.getInstance().getGeneralSettings();
        if (!generalSetting.isDisableCompression()) {
            initialise();
        } else {
            shutdown();
        }
    }
    
    public void initialise() {
        if (worker != null) {
            return;
        }
        
        stopTranscoding = false;
        timer = new SafeTimer(true, "Transcoder Timer");
        worker = new TranscoderWorker();
        worker.setTimer(timer);
        rmdDao = new RecordingMetaDataDAO(SystemDB.getInstance());
        // Initial delay is 10 minutes.
        timer.schedule(worker, 10 * 60 * 1000, TASK_PERIOD);
        logger.info("Transcoder initialised.");
    }
    
    public void shutdown() {
        // Set before cancelling, because cancelling stops later runs and this flag is what a run
        // already in its loop checks.
        stopTranscoding = true;
        if (worker != null) {
            worker.cancel();
            timer.cancel();
        }
        
        // Clearing the worker lets a later initialise start a fresh timer and worker.
        worker = null;
        timer = null;
        logger.info("Transcoder shutdown.");
    }
    
    class TranscoderWorker extends SafeTimerTask {
        public TranscoderWorker() {
            super("Transcoder Worker");
        }
        
        /**
         * Each run loops over batches, committing each converted file before fetching the next
         * batch, until nothing is left, the per-run limit is reached or okToTranscode fails.
         */
        public void run() {
            logger.info("Transcoding started.");
            
            if (!okToTranscode()) {
                return;
            }
            
            // The low priority keeps the timer thread from competing with call recording work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            RecorderStatusMgr.setTranscoding(true);
            
            int numberTranscoded = 0;
            
            try {
                List dtoList = null;
                for(;;) {
                    try { Thread.sleep(100); } catch (InterruptedException e) {}
                    
                    if (!okToTranscode()) {
                        break;
                    }
                    
                    // u-law recordings are fetched only when no A-law ones remain, so each batch
                    // holds a single encoding.
                    dtoList = rmdDao.findToTranscode(EncoderNames.getEncoderValue("PCMA"), MAX_BATCH_SIZE);
                    if (dtoList.isEmpty()) {
                        dtoList = rmdDao.findToTranscode(EncoderNames.getEncoderValue("PCMU"), MAX_BATCH_SIZE);
                    }
                    
                    if (dtoList.isEmpty()) {
                        break;
                    }
                    
                    if (!okToTranscode()) {
                        break;
                    }
                    
                    List txDtoList = transcodeFiles(dtoList);
                    // An empty result ends the run, for example when the first file's output could
                    // not be created or okToTranscode failed before any file was converted.
                    if (txDtoList.size() <= 0) {
                        break;
                    }
                    
                    if (!okToTranscode()) {
                        break;
                    }
                    
                    numberTranscoded += txDtoList.size();
                    Iterator itr = txDtoList.iterator();
                    while(itr.hasNext()) {
                        FileNameDTO dto = (FileNameDTO)itr.next();
                        String fileName = dto.getFileName();
                        // Stored names may be encoded; the decoded name is the real path used for
                        // the file moves.
                        if (DBCodec.isEncoded(fileName)) {
                            fileName = DBCodec.decode(fileName);
                        }
                        String inName = fileName + ".in";
                        String outName = SpeexFileTranscoder.getOutFileName(fileName);
                        
                        try {
                            // The database is updated first, with the size of the Speex output; if
                            // that fails, the output is deleted and the original file is left as
                            // it was, so file and metadata still agree.
                            rmdDao.setAudioEncoding(dto.getId(), FileMgr.getFileSize(outName), 
                                    EncoderNames.getEncoderValue("SPEEX"));
                        } catch (PersistenceException e) {
                            // Database update failed: discard the transcoded file.
                            FileMgr.deleteFile(outName);
                            continue;
                        }
                        
                        // For "a.trc", the original becomes "a.trc.in", then "a.trc.out" takes the
                        // name "a.trc" and "a.trc.in" is deleted, so the original is removed only
                        // after the new file is in place.
                        FileMgr.moveFile(fileName, inName);
                        FileMgr.moveFile(outName, fileName);
                        FileMgr.deleteFile(inName);
                    }
                        
                    if ((numberTranscoded >= MAX_PER_RUN) || !okToTranscode()) {
                        break;
                    }
                        
                } // End of file loop.
            } catch (Throwable t) {
                // Catching everything here ensures the transcoding status below is always reset to
                // false.
                logger.error("Unexpected", t);
            }
            
            logger.info("Number of transcoded files: " + numberTranscoded);
            RecorderStatusMgr.setTranscoding(false);
            logger.info("Transcoding completed.");
        }
    }
    
    /**
     * Returns false when more than 10 calls are active, the database is rebuilding, archiving or
     * housekeeping is running, or shutdown was requested; only the first busy reason found is
     * logged.
     */
    private boolean okToTranscode() {
        boolean okToTranscode = true;
        if (RecorderStatusMgr.getNumberOfActiveCalls() > MAX_ACTIVE_CALLS) {
            logger.info("Too many active calls - postponing transcoding.");
            okToTranscode = false;
        } else if (RecorderStatusMgr.isDatabaseRebuilding()) {
            logger.info("Database rebuilding - postponing transcoding.");
            okToTranscode = false;
        } else if (RecorderStatusMgr.isArchiving()) {
            logger.info("Archiving in progress - postponing transcoding.");
            okToTranscode = false;            
        } else if (RecorderStatusMgr.isHouseKeeeping()) {
            logger.info("Housekeeping in progress - postponing transcoding.");
            okToTranscode = false;                        
        }
        
        return okToTranscode && !stopTranscoding;
    }
    
    private List transcodeFiles(List dtoList) {
        List txDtoList = new ArrayList();
        Iterator itr = dtoList.iterator();
        while(itr.hasNext()) {
            try { Thread.sleep(100); } catch (InterruptedException e) {}

            // Checked before next(), so when the run stops, the remaining recordings of the batch
            // are left for a later run.
            if (!okToTranscode()) {
                break;
            }
            
            FileNameDTO dto = (FileNameDTO)itr.next();
            logger.info("Transcoding file: " + dto.getFileName());

            // A new instance per file, since it holds the open files and transcoders for one file.
            SpeexFileTranscoder sft = new SpeexFileTranscoder();
            int transcodeResult = sft.transcodeFile(dto.getFileName());
            if (transcodeResult == 0) {
                txDtoList.add(dto);
                continue;
            }
            
            // Damaged file.
            if (transcodeResult == -1) {
                try {
                    // Result -1 marks the recording as damaged; a database failure here is ignored
                    // and the loop moves on.
                    rmdDao.setDamaged(dto.getId(), true);
                } catch (PersistenceException e) {
                    // Ignored.
                }
                continue;
            }
            
            // Incompatible encoding or frame rate: correct the encoding in the header.
            if (transcodeResult == -2) {
                TRAudioFile trcFile = null;
                try {
                    trcFile = AudioFileUtility.openForUpdate(dto.getFileName());
                    StreamInfoSummary [] sis = trcFile.getStreamInfos();
                    String [] hi = trcFile.getHeaderInfo();
                    
                    String sisCodecId = "" + EncoderNames.getEncoderValue(sis[0].getCodec()); 
                    if (hi[17].compareTo(sisCodecId) != 0) {
                        hi[17] = sisCodecId;
                        StringBuffer sb = new StringBuffer();
                        for(int idx = 0; idx < hi.length; idx++) {
                            sb.append(hi[idx]);
                            sb.append("\n");
                        }
                        ArrayList sisList = new ArrayList(sis.length);
                        for(int idx = 0; idx < sis.length; idx++) {
                            sisList.add(sis[idx]);
                        }
                        trcFile.updateHeader(sb.toString(), sisList);
                        logger.info("Audio encoding updated in the header of file: " + dto.getFileName());
                    }
                    
                } catch (IOException e) {
                   logger.error("Header fix attempt failed for file: " + dto.getFileName());                   
                } finally {
                    if (trcFile != null) {
                        try { 
                            trcFile.close();
                        } catch (IOException e) {
                        }
                    }
                }

                continue;                
            }

            // When an output file cannot be created the batch stops, but files already converted
            // are still returned and committed.
            if (transcodeResult == -3) {
                // Output file could not be created: stop.
                break;
            }            
        }
        
        return txDtoList;
    }
    
    /**
     * Only resets the fields and registers for settings changes; work begins when
     * generalSettingsChanged or initialise is called.
     */
    private SpeexTranscoder() {
        logger.debug("Transcoder starting ...");
        
        timer = null;
        worker = null;
        stopTranscoding = false;
        rmdDao = null;
        
        EmbeddedDB.getInstance().addListener(this);
        
        logger.info("Transcoder is ready.");
    }
}
