/*
 * Plays several recorded audio files together on one shared absolute-time axis, feeding their
 * packets to an output device from timer callbacks. open() checks every stream codec against the
 * device, takes the earliest start and the latest end across the files, and creates a timer.
 * play(long) then seeks each file to the requested time and schedules one fixed-rate task for each
 * stream that has not yet ended. Each task calls handleTick, which reads packets until one
 * audio-like packet reaches the device; in rewind or fast-forward modes it also jumps the file by
 * a step scaled by the packet rate. currentTime, mode and the task list are shared between the
 * public controls and the timer threads, and open() must run first because it creates the timer
 * and the task list.
 */
package com.talnetix.base.audio;

import com.talnetix.app.common.property.Messages;
import com.talnetix.base.audio.file.AudioFileUtility;
import com.talnetix.base.audio.file.Packet;
import com.talnetix.base.audio.file.StreamInfoMgr;
import com.talnetix.base.audio.file.StreamInfoSummary;
import com.talnetix.base.audio.file.TRAudioFile;
import com.talnetix.dom.player.PlayerModeType;
import com.talnetix.tech.timer.SafeTimer;
import com.talnetix.tech.timer.SafeTimerTask;
import com.talnetix.tech.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;

import javax.sound.sampled.LineUnavailableException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MultiFilePlayer class responsible for the overall processing of the
 * opening and playing audio/video files.  This is the class that processes the
 * opening and playing of all the streams.
 */
public class MultiFilePlayer 
{
	/**
	 * Holds reference to the logger
	 */
	static private Logger logger = LoggerFactory.getLogger("com.talnetix.base.audio");	
	
    /** 
     * the amount to move when rewinding each time, etc. 
     */
    public static final int REWIND_STEP = -6000;

    /** 
     * the amount to move when fast forward each time, etc. 
     */
    public static final int FASTFORWARD_STEP = 6000;    
    
    /** 
     * the amount to move when fast fast forward each time, etc. 
     */
    public static final int FAST_FASTFORWARD_STEP = 60000;
    
	/** 
	 * Holds Reference to the track files
	 */
    private TRAudioFile[] files;
    /**
     * Created in open(); every per-stream task scheduled by play(long) runs on it.
     */
    private SafeTimer timer;
    /**
     * Wraps the caller's device; streams are registered on it by file index plus stream number,
     * and handlePacket later resolves that pair to a device stream id.
     */
    private MappingAudioOutputDevice outputDevice; 
    /**
     * Earliest getStartTimeGMT of the opened files; relative times are measured from it and stop()
     * rewinds currentTime to it.
     */
    private long overAllStartTime;
    /**
     * Transport state; play, stop, pause, the seek controls and handleTick all branch on it.
     */
    private PlayerModeType mode;
	
    /** 
     * the difference relative to the current time, including negative amounts
     * for backwards motion... 
     */
    private int currentStepSize;
    /**
     * Raw list of the SafeTimerTask objects scheduled by the last play; stop and pause cancel each
     * of them and then empty it.
     */
    private ArrayList timerTasks;
    
    /**
     * Holds Reference to Current absolute time
     */
    private long currentTime;
    /**
     * Latest getEndTimeGMT of the opened files; a fast-mode jump beyond it ends playback.
     */
    private long overAllEndTime;
    /**
     * Receives the file array in open() and answers per-stream questions: stream counts, codecs,
     * packet rates, start offsets and whether a stream has ended at a given time.
     */
    private StreamInfoMgr streamInfoMgr = new StreamInfoMgr();
    /**
     * Single listener; addPlaybackTimeListener replaces any earlier one rather than adding to a
     * list.
     */
    private PlaybackTimeListener listener; 
    
    /**
     * Starts in STOPPED with no files; nothing can play until open() succeeds.
     */
    public MultiFilePlayer(AudioOutputDevice outputDevice)
    {
    	super();
    	this.mode = PlayerModeType.STOPPED;
        this.outputDevice = new MappingAudioOutputDevice(outputDevice);
	}

    public void open(String[] fileNames) throws IOException
    {
    	// Stopping first cancels running tasks, so no timer callback reads from the files that are
    	// about to be closed and replaced.
    	if (mode != PlayerModeType.STOPPED)
    	{
    		this.stop();
    	}
    	
    	// A null list returns after the stop, leaving the previous files and time bounds in place.
    	if(fileNames == null)   		
    		return;
   
        // Unlike close(), an IOException from closing an old file propagates out of open.
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                files[i].close();
            }
        }
        
        // Entries start as null so that close() can skip slots that were never opened when a later
        // file fails.
        files = new TRAudioFile[fileNames.length];
        
        for (int i = 0; i < files.length; i++)
        {
            files[i] = null;
        } 
        
        for (int i = 0; i < fileNames.length; i++)
        {
            try
            {
                files[i] = AudioFileUtility.openForReading(fileNames[i]);
            }
            catch (IOException e)
            {
            	// On any failure the files opened so far are closed and the array is dropped, so
            	// the player holds no files after a failed open.
            	logger.error("Cannot open files", e);
                this.close();
                this.files = null;
                throw new IOException(Messages.getString(
                        "MultiFilePlayer.CannotOpenFile")); //$NON-NLS-1$
            }

            // A null result from openForReading is treated as an unrecognised file format.
            if (files[i] == null)
            {
                this.close();
                this.files = null;
                throw new IOException(Messages.getString(
                        "MultiFilePlayer.InvalidAudioFileFormat")); //$NON-NLS-1$
            }

            StreamInfoSummary[] sis = files[i].getStreamInfos();

            // The first stream whose codec the device lacks aborts the whole open, and the error
            // message names that codec.
            for (int idx = 0; idx < sis.length; idx++)
            {
                if (!this.outputDevice.hasCodec(sis[idx].getCodec()))
                {
                	this.close();
                    this.files = null;
                    throw new IOException(StringUtils.printf(Messages.getString(
                            "MultiFilePlayer.InvalidMediaFormat"), //$NON-NLS-1$
                            sis[idx].getCodec()));
                }
            }
        }  
        
        // The time bounds are computed only once every file has passed validation.
        calcOverallStartTime();
        calcOverallEndTime();
        // A fresh open positions playback at the earliest start among the files.
        currentTime = getOverallStartTime();        
        streamInfoMgr.setFiles(files);        
        timerTasks = new ArrayList();
        timer = new SafeTimer();        
    }
   
    /**
     * Stops playback, then closes each file; a failure is logged and the loop continues, so one
     * bad file does not keep the others open.
     */
    public void close() 
    {
    	this.stop();
            
		if (files != null)
		{
	        for (int x = 0; x < files.length; x++)
	        {
	            try
	            {
					if (files[x] != null)
		            {
		                files[x].close();
		            }
			    }
	            catch (IOException e)
	            {
					logger.warn("Failed to close audio file", e);
	            }
	        }
		}
    }
        
    public void addPlaybackTimeListener( PlaybackTimeListener listener )
    {
    	this.listener = listener;
    }
    
    public long getCurrentAbsoluteTime()
    {
    	return this.currentTime;
    }
    
	/**
	 * Offset from the earliest file start; for example a start of 1000 and a current time of 4000
	 * give 3000.
	 */
	public long getCurrentRelativeTime() {
		return this.currentTime - this.overAllStartTime;
	}

    public long getOverallStartTime() 
    {
        return this.overAllStartTime;
    }
        
    /**
     * The span from the earliest start to the latest end, so gaps between files count toward the
     * length.
     */
    public long getLengthMs()
    {
    	return this.overAllEndTime - this.overAllStartTime;
    }
    
    /**
     * True only when every file reports EOF; one file with data left keeps playback going.
     */
    private boolean isOverallEOF()
    {
        for (int i = 0; i < files.length; i++)
        {
            if (!files[i].isEOF())
            {
                return false;
            }
        }

        return true;
    }
    
    /**
     * Calculates the overall start time in milliseconds
     */
    private void calcOverallStartTime()
    {
        // Seeded with Long.MAX_VALUE so the first file always replaces it; for starts of 5000 and
        // 3000 the result is 3000.
        long startTime = Long.MAX_VALUE;

        for (int i = 0; i < files.length; i++)
        {
            long fileStartTime = files[i].getStartTimeGMT();

            if (fileStartTime < startTime)
            {
                startTime = fileStartTime;
            }
        }

        this.overAllStartTime = startTime;
    }
    
    /**
     * Calculates the overall end time in milliseconds
     */
    private void calcOverallEndTime()
    {
        // Seeded with 0, so only positive end times can raise it; with no files the end stays 0.
        long endTime = 0;

        for (int i = 0; i < files.length; i++)
        {
        	long fileEndTime = files[i].getEndTimeGMT();
        	
            if (fileEndTime > endTime)
            {
                endTime = fileEndTime;
            }
        }
        this.overAllEndTime = endTime;
    }
    
    /**
     * Moves every file back to the point just after its header, which is where its first packet
     * begins.
     */
    protected void resetFiles() throws IOException 
    {
        for (int i = 0; i < files.length; i++)
        {
            files[i].skipHeader();
        }
    }
    
    public boolean isPlaying()
    {
        return (mode == PlayerModeType.PLAYING);
    }
    
    public boolean isStop()
    {
        return (mode == PlayerModeType.STOPPED);
    }    
    
    public boolean isRewinding()
    {
        return (mode == PlayerModeType.REWINDING);
    }    
        
    public boolean isFastForwarding()
    {
        return (mode == PlayerModeType.FASTFORWARDING);
    }

    public boolean isFastFastForwarding()
    {
        return (mode == PlayerModeType.FAST_FASTFORWARDING);
    }
    
    /**
     * The mode checks are separate ifs; after play(currentTime) the mode is PLAYING, so the later
     * checks no longer match in the same call.
     */
    public void play()
    {
        if (mode == PlayerModeType.PLAYING)
        {
            return;
        }

        if (mode == PlayerModeType.STOPPED)
        {
            // Playing from STOPPED starts at normal speed, with no leftover rewind or fast-forward
            // step.
            currentStepSize = 0;
            this.play(currentTime);
        }

        if (mode == PlayerModeType.PAUSED)
        {
            this.play(currentTime);
        }

        if (mode == PlayerModeType.REWINDING ||
            mode == PlayerModeType.FAST_FASTFORWARDING ||
            mode == PlayerModeType.FASTFORWARDING)
        {
            // The time is saved first because stop() resets currentTime to the overall start.
            long time = currentTime;
            this.stop();
            this.play(time);
        }
    } 
    
    /**
     * While playing, this restarts at the given time; in any other mode it only records the time,
     * and the next play() seeks there.
     */
    public void jumpToAbsoluteTime(long time)
    {
    	if (mode == PlayerModeType.PLAYING)
    	{
    		this.stop();
    		this.play(time);
    	}
        else
        {
            currentTime = time;
        }          
    } 
            
    /**
     * Positions every file for the given time and schedules the tick tasks; it returns without
     * effect when no files are open.
     */
    private void play(long time)
    {       	
    	if( files == null )
    	{
    		return;
    	}
    	
        try
        {       
            currentStepSize = 0;
            
            for (int i = 0; i < files.length; i++)
            {
                // With file A covering 1000 to 5000, file B covering 4000 to 9000 and a time of
                // 3000, A seeks to 3000 and B is rewound to its first packet; a file that ended
                // before the time is left where it is.
                if( time >= files[i].getStartTimeGMT() && time < files[i].getEndTimeGMT() )
                {
                    files[i].seekAbsoluteTime( time );
                }
                else if( time < files[i].getStartTimeGMT() )
                {
                    files[i].skipHeader();
                }
            }

            // Device streams are cleared only when starting from STOPPED; resuming from PAUSED
            // keeps the registered streams.
            if (mode == PlayerModeType.STOPPED)
            {
            	outputDevice.clearStreams();            	            
            }

            outputDevice.startAudio();

            for (int i = 0; i < files.length; i++)
            {
                for( int st=0; st<this.streamInfoMgr.getNumberStreamsForFile(i); st++ )
                {
                    // Each stream still live at this time gets its own task, first delayed by its
                    // offset from the time and then repeated at its packet rate.
                    if( !streamInfoMgr.streamAlreadyEnded(time, i, st) )
                    {                        
                        SafeTimerTask task = new MyTimerTask("Timer", i, st); //$NON-NLS-1$
                        this.timerTasks.add( task );
                        timer.scheduleAtFixedRate(task,
                            streamInfoMgr.getStreamOffset(time, i, st),
                            streamInfoMgr.getAudioPacketRate(i, st));
                    }
                }
            }
        }
        catch (IOException e)
        {
       	 	logger.error("Cannot start playing", e);
       	 	// The mode is forced to PLAYING so that stop() does not return early and instead
       	 	// cancels any tasks already scheduled.
       	 	mode = PlayerModeType.PLAYING;
               stop();
            return;
        }

        mode = PlayerModeType.PLAYING;
    }   
   
    /**
     * Stops timers, etc.
     */
    public synchronized void stop()
    {              
    	// Calling stop while already stopped does nothing.
    	if (mode == PlayerModeType.STOPPED)
    	{   	
    		return;
    	}
    	try
        {           
            this.outputDevice.stopAudio();
            this.outputDevice.clearStreams();
            
            for( int i=0;i<this.timerTasks.size(); i++ )
            {
                SafeTimerTask t = (SafeTimerTask)timerTasks.get(i);
                t.cancel();
            }
            timerTasks.clear();
            
            currentStepSize = 0;
            // After a stop the next play starts from the overall start, not from where playback
            // stopped.
            currentTime = getOverallStartTime();
            this.resetFiles();           
        }
        catch (IOException e)
        {
        	// An IOException skips the remaining steps, but the mode still becomes STOPPED.
        	logger.error("Cannot stop playing", e);
        }

        mode = PlayerModeType.STOPPED;
    }  
   
    public boolean isPaused()
    {
        return (mode == PlayerModeType.PAUSED);
    } 
    
    /**
     * Cancels the ticks but keeps the file positions and the device streams; play() then seeks
     * back to currentTime.
     */
    public void pause()
    {    	
        currentStepSize = 0;    
        mode = PlayerModeType.PAUSED;
        for( int i=0;i<this.timerTasks.size(); i++ )
        {
            SafeTimerTask t = (SafeTimerTask)timerTasks.get(i);
            t.cancel();
        }
        timerTasks.clear();              
    }
       
    public void rewind() 
    {
        // Rewinding from an idle state first starts playback; the negative step then makes each
        // frame-boundary tick jump backward.
        if (mode == PlayerModeType.PAUSED ||
            mode == PlayerModeType.STOPPED)
        {
            play();
        }
        
        currentStepSize = REWIND_STEP;
        mode = PlayerModeType.REWINDING;
    }
    
    /**
     * Works like rewind but with a forward step of FASTFORWARD_STEP.
     */
    public void fastForward()
    {
        if (mode == PlayerModeType.PAUSED ||
            mode == PlayerModeType.STOPPED)
        {
            play();
        }
        
        currentStepSize = FASTFORWARD_STEP;
        mode = PlayerModeType.FASTFORWARDING;
    }

    /**
     * Works like fastForward but with the larger FAST_FASTFORWARD_STEP.
     */
    public void fastFastForward()
    {
        if (mode == PlayerModeType.PAUSED ||
            mode == PlayerModeType.STOPPED)
        {
            play();
        }
        
        this.currentStepSize = FAST_FASTFORWARD_STEP;
        this.mode = PlayerModeType.FAST_FASTFORWARDING;
    }
    
    /**
     * Routes one packet by its type: stream end, stream start, or audio-like data.
     */
    protected void handlePacket( Packet p, int fileIndex ) 
    {       
        // packet type 4: stream end
        if( p.getPacketType() == Packet.STREAM_END_PACKET )
        {            
            outputDevice.endStream(fileIndex, p.getStreamNumber());
            return;
        }
        
        // packet type 3: stream start
        if( p.getPacketType() == Packet.STREAM_START_PACKET )
        {        	
            // A stream start registers the stream with its codec; if this fails it is only logged,
            // and the next data packet tries again.
            String codec = streamInfoMgr.getCodec( fileIndex, p.getStreamNumber() );            
            
            try
            {
                this.outputDevice.addStream( fileIndex, p.getStreamNumber(), 
                								codec );
            }
            catch (LineUnavailableException e)
            {
            	logger.error("Cannot add stream", e);
            }
            catch (IOException e)
            {
            	logger.error("Cannot add stream", e);
            }
            return;
        }
              
        if( p.isAudioLikePacket() )
        { 
            // Every audio-like packet advances currentTime to the packet's own time and reports
            // that time to the listener before it is decoded.
            currentTime = p.getTime();
            if (listener!= null) listener.currentPlaybackTime(currentTime);
            int streamId = -1;
            try
            {
            	// An unregistered stream makes getStream throw; it is registered then, but
            	// streamId stays -1, so this packet is dropped and the next one is delivered.
            	streamId = outputDevice.getStream(fileIndex, p.getStreamNumber());
            }
            catch (IndexOutOfBoundsException e)
            {
                String codec = streamInfoMgr.getCodec( fileIndex,
                                                        p.getStreamNumber() );      
                
                try
                {
                    outputDevice.addStream( fileIndex, p.getStreamNumber(), 
                                    		codec );
                }
                catch (LineUnavailableException lue)
                {
                	logger.error("Cannot add stream", lue);
                }
                catch (IOException io)
                {
                	logger.error("Cannot add stream", io);
                }
            }
            if (streamId == -1)
            {
                return;
            }

            // packet type 0 is plain audio data
            outputDevice.handleData( currentTime,
										p.getData(),
										p.getData().length,
										streamId,
										p.getPacketType() != Packet.AUDIO_PACKET);
        }
    }
    
    /**
     * Both bounds are strict here, whereas play(long) also accepts a time equal to the file start.
     */
    public boolean isWithinFileBounds(int fileIndex, long newTime) {
    	return newTime > files[fileIndex].getStartTimeGMT() && newTime < files[fileIndex].getEndTimeGMT();
    }
    
    /**
     * Runs once for each firing of a stream's task; synchronized with stop() so the two do not
     * interleave.
     */
    public synchronized void handleTick(int fileIndex,int streamIndex) 
    {	    	
    	// Ticks that fire after a pause or stop, or while the mode is CORRUPTED, are ignored.
    	if (mode == PlayerModeType.PAUSED ||
            mode == PlayerModeType.STOPPED ||
            mode == PlayerModeType.CORRUPTED)
    	{
    		return;
    	}
  
  		// A stream that has already ended at the current time reads nothing.
  		if( streamInfoMgr.streamAlreadyEnded( currentTime, fileIndex, streamIndex ) )
  		{
  			return;
  		}        
        
    	try
        {
           if (files[fileIndex] != null)
            { 
                // The flag is read before the packet is read, so it describes the packet this tick
                // is about to consume.
                boolean lastPacketForFrame = files[fileIndex].isLastPacketOfFrame();
                Packet p = null;
                boolean processedAudioPacketOrNull = false;
                // Non-audio packets such as stream start or end are handled in the same tick; the
                // loop ends only after an audio-like packet.
                while( !processedAudioPacketOrNull )
                {
                	p = files[fileIndex].readAudioData();
	                
                	// Null means this file is exhausted; playback stops and reports end of file
                	// only when every file is exhausted, otherwise the other files keep playing.
                	if( p == null )
	                {                        
						if (this.isOverallEOF()) 
						{							
							this.stop();    
							if (listener != null)
								listener.handleEndOfFile();
						}
						
	                    return;
	                }
                	
                	handlePacket( p, fileIndex);
                	
                    if( p.isAudioLikePacket() )
                    {
                    	processedAudioPacketOrNull = true;
                    }
                }            

                // Jumps happen only at a frame boundary, so frames are never cut in the middle.
                if( lastPacketForFrame )
                {        
                    if (mode == PlayerModeType.REWINDING ||
                        mode == PlayerModeType.FAST_FASTFORWARDING ||
                        mode == PlayerModeType.FASTFORWARDING)
                    {             	
						int rate = streamInfoMgr.getAudioPacketRate(fileIndex, streamIndex);                    	 
    	                 
    	                 // The product is taken in int before adding; with a step of 6000 and a
    	                 // rate of 20, 6000*20/1000 gives 120 ms ahead per frame, and the rewind
    	                 // step gives -120.
    	                 long newTime = currentTime + 
                                        currentStepSize * rate/1000;
    	                 
                         // Jumping past either end of the whole recording stops playback and
                         // reports end of file, just as natural EOF does.
                         if( newTime < this.overAllStartTime )
                         {
                             this.stop();
							 if (listener != null)
								listener.handleEndOfFile();
                             return;
                         }

                         if (newTime > this.overAllEndTime)
                         {
							 this.stop();
							 if (listener != null)
								listener.handleEndOfFile();
                             return;
                         }
						 
                         // The seek happens only if the new time lies inside this file; otherwise
                         // the file goes on reading normally.
                         if( newTime >= files[fileIndex].getStartTimeGMT() &&
                             newTime < files[fileIndex].getEndTimeGMT() )
                         {
                             files[fileIndex].seekAbsoluteTime( newTime );
                         }
                    }
                }                
            }
        }
        catch (IOException e)
        {
        	logger.error("Cannot process audio packets", e);
        }
    }
    
    
    /**
     * Ties one timer task to one file index and stream index; each run forwards that pair to
     * handleTick on the enclosing player.
     */
    class MyTimerTask extends SafeTimerTask 
    {
	    int fileIndex;
	    int streamIndex;        

	    public MyTimerTask(String name,int fileIdx,int streamIdx) {
	    	super(name);
	        this.fileIndex = fileIdx;
	        this.streamIndex = streamIdx;
	    }

	    @Override
	    public void run() {    
	        MultiFilePlayer.this.handleTick( this.fileIndex, 
							             	 this.streamIndex );
	    }
    }    
    
}
