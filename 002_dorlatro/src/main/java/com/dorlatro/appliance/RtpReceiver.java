package com.dorlatro.appliance;

import com.dorlatro.protocol.rtp.nio.RtpPacketPipe;
import com.dorlatro.util.NamedThreadFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the RTP packet pipes of a media server on one thread. Every few milliseconds each open
 * pipe is drained into its listener, then the tick task runs (jitter buffer release, voice
 * activity timeouts).
 */
public class RtpReceiver {
	private static Logger logger = LoggerFactory.getLogger(RtpReceiver.class);

	private static final long POLL_PERIOD_MS = 5;

	private String name;
	private Runnable tickTask;
	private List<RtpPacketPipe> pipeList;
	private ScheduledThreadPoolExecutor executor;

	/**
	 * @param name thread name
	 * @param tickTask task run after each read of the pipes, or null
	 */
	public RtpReceiver(String name, Runnable tickTask) {
		this.name = name;
		this.tickTask = tickTask;
		this.pipeList = new CopyOnWriteArrayList<RtpPacketPipe>();
		this.executor = null;
	}

	/**
	 * Opens the pipe and reads it from now on.
	 */
	public void add(RtpPacketPipe pipe) throws IOException {
		pipe.open();
		pipeList.add(pipe);
	}

	/**
	 * Stops reading the pipe and closes it.
	 */
	public void remove(RtpPacketPipe pipe) {
		pipeList.remove(pipe);
		try {
			pipe.close();
		} catch (IOException e) {
			logger.warn("Cannot close RTP pipe " + pipe.getRtpSocketAddress(), e);
		}
	}

	public synchronized void start() {
		if (executor != null) {
			return;
		}
		executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(name, "rtp"));
		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				poll();
			}
		}, POLL_PERIOD_MS, POLL_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	/**
	 * Stops the thread and closes all pipes.
	 */
	public synchronized void stop() {
		if (executor != null) {
			executor.shutdown();
			try {
				executor.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			executor = null;
		}
		for (RtpPacketPipe pipe : pipeList) {
			remove(pipe);
		}
	}

	/**
	 * Runs on the receiver thread; a failure is logged so that the periodic task goes on.
	 */
	private void poll() {
		for (RtpPacketPipe pipe : pipeList) {
			try {
				pipe.read();
			} catch (Throwable t) {
				logger.warn("Cannot read RTP pipe " + pipe.getRtpSocketAddress(), t);
			}
		}
		if (tickTask != null) {
			try {
				tickTask.run();
			} catch (Throwable t) {
				logger.error("Unexpected", t);
			}
		}
	}
}
