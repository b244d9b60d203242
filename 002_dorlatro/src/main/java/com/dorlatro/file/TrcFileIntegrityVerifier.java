package com.dorlatro.file;

import com.dorlatro.file.trc.TrcChecksumException;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFilePacket;
import com.dorlatro.file.trc.TrcFilePage;
import com.dorlatro.file.trc.TrcFileReader;
import com.dorlatro.file.trc.TrcFileStreamSummary;
import com.dorlatro.file.trc.TrcHeaderInfo;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Helper class used by UI that runs the TRC file progressively through
 * integrity validation steps.
 */
public class TrcFileIntegrityVerifier
{
	private String trcFileName;
	private TrcFileIntegrityVerifierListener listener;

	private TrcFileHeader fh;
	private TrcHeaderInfo hi;

	/**
	 * Creates the Integrity verify to look at a single file.
	 * @param trcFileName - name of the file to check
	 * @param listener - listener that will receive messages
	 * @throws IllegalArgumentException if trcFile is null or the file does
	 *     not exists or does not appear to be a V3 TRC file.
	 * @throws IllegalArgumentException if listener is null
	 */
	public TrcFileIntegrityVerifier (String trcFileName,
			TrcFileIntegrityVerifierListener listener)
	{
		if (!TrcFileUtility.isV3TrcFile(trcFileName))
		{
			throw new IllegalArgumentException(
					"Specify a TRC file");
		}

		if (listener == null)
		{
			throw new IllegalArgumentException(
					"Specify a listener");
		}

		this.trcFileName = trcFileName;
		this.listener = listener;
		this.fh = null;
		this.hi = null;
	}

	/**
	 * Output a formatted dump of the file header.
	 */
	public void dumpHeader ()
	{
		if (fh == null)
		{
			try
			{
				fh = TrcFileUtility.getHeader(trcFileName);
			}
			catch (IOException ex)
			{
				listener.handleIntegrityError(
						"error.media.file.read",
						ex.getLocalizedMessage());
				fh = null;
				return;
			}
		}

		listener.handleIntegrityProgress(fh.toString());
	}

	/**
	 * Dump the individual packet headers
	 */
	public void dumpPackets ()
	{
		TrcFileReader tfr = null;

		try
		{
			tfr = new TrcFileReader(new File(trcFileName));
		}
		catch (IOException ex)
		{
			listener.handleIntegrityError(
					"error.media.file.read",
					ex.getLocalizedMessage());
			return;
		}

		try
		{
			TrcFilePage page = null;

			for (;;)
			{
				// getPage signals the end of the file with EOFException, which ends both loops
				// normally.
				page = tfr.getPage();
				for (;;)
				{
					TrcFilePacket packet = null;
					packet = page.getPacket();
					if (packet == null)
						break;

					listener.handleIntegrityProgress(packet.toString());
				}
			}
		}
		catch (EOFException eof)
		{
			;	// Do nothing
		}
		catch (TrcChecksumException ex)
		{
			listener.handleIntegrityError(
					"error.media.check.sample.checksum",
					ex.getLocalizedMessage());
			return;
		}
		catch (IOException ex)
		{
			listener.handleIntegrityError(
					"error.media.file.read",
					ex.getLocalizedMessage());
			return;
		}
		finally
		{
			// tfr cannot be null here, because a failed open returns before this try.
			tfr.close();
		}
	}

	/**
	 * Runs all of the integrity checks. Continues until all checks pass or
	 * one check fails.  If a error is reported, the file is not valid.
	 * @return	true if all checks pass,
	 *     false if any check fails.
	 */
	public boolean runAllChecks ()
	{
		boolean isOk = checkHeader();
		if (isOk)
			isOk = checkPages();
		if (isOk)
			isOk = checkPackets();

		return isOk;
	}

	/**
	 * Runs the header level integrity tests:
	 *   + File start time in header matches the start time in the header
	 *     info (unless the recording is continued),
	 *   + Audio stream summary is present,
	 *   + Audio stream duration matches the header info duration.
	 * @return	<code>true</code> if all header checks pass,
	 *          <code>false</code> if the header is missing data or does
	 *             not match.
	 */
	public boolean checkHeader ()
	{
		boolean rc = false;

		if (fh == null)
		{
			try
			{
				fh = TrcFileUtility.getHeader(trcFileName);
			}
			catch (IOException ex)
			{
				listener.handleIntegrityError(
						"error.media.file.read",
						ex.getLocalizedMessage());
				fh = null;
				return rc;
			}
		}

		if (hi == null)
		{
			hi = new TrcHeaderInfo(fh.getHeaderInfo());
		}

		// do/while(false) lets each failed check break straight to the return with rc still false.
		do
		{
			// Check the start date and time from the header to the TRC header

			if (!hi.isContinued())
			{
				// A continued recording is allowed a file start time that differs from the header
				// info start time.
				if (fh.getStartTime() != hi.getStartDateTimeMs())
				{
					listener.handleIntegrityError(
							"error.media.check.header.start.time");
					break;
				}
			}
			listener.handleIntegrityProgress(
					"info.media.check.header.start.time");

			// Check there is summary data for the audio stream and we
			// can access it.

			List<TrcFileStreamSummary> ssList = fh.getStreamSummaryList();
			if (ssList == null)
			{
				listener.handleIntegrityError(
						"error.media.check.header.streams");
				break;
			}
			else
			{
				// Only the first stream summary is used below; it is treated as the audio stream.
				if (ssList.size() <= 0)
				{
					listener.handleIntegrityError(
							"error.media.check.header.streams");
					break;
				}
				else
				{
					listener.handleIntegrityProgress(
							"info.media.check.header.streams");
				}
			}

			// Get audio stream information

			TrcFileStreamSummary ss = ssList.get(0);

			// Stream times and the header info duration must be in the same unit, e.g. start 1000
			// and end 61000 must match a duration of 60000.
			long mediaDuration = ss.getEndTime() - ss.getStartTime();
			if (mediaDuration != hi.getDuration())
			{
				listener.handleIntegrityError(
						"error.media.check.header.duration");
				break;
			}
			listener.handleIntegrityProgress(
					"info.media.check.header.duration");

			rc = true;
		}
		while (false);

		return rc;
	}

	/**
	 * Runs tests on the TRC pages:
	 *   + Pages contain data
	 *   + Checksum on page matches
	 * @return	<code>true</code> if the pages are valid
	 *          <code>false</code> if a page is missing or incorrect
	 */
	public boolean checkPages ()
	{
		boolean rc = false;

		if (fh == null)
		{
			try
			{
				fh = TrcFileUtility.getHeader(trcFileName);
			}
			catch (IOException ex)
			{
				listener.handleIntegrityError(
						"error.media.file.read",
						ex.getLocalizedMessage());
				fh = null;
				return rc;
			}
		}

		if (hi == null)
		{
			hi = new TrcHeaderInfo(fh.getHeaderInfo());
		}

		TrcFileReader tfr = null;
		long pageCnt;
		TrcFilePage page;
		try
		{
			tfr = new TrcFileReader(new File(trcFileName));
			pageCnt = 0;
			page = null;
		}
		catch (IOException ex)
		{
			listener.handleIntegrityError(
					"error.media.file.read",
					ex.getLocalizedMessage());
			return rc;
		}

		try
		{
			// Any page with zero packets stops the loop and fails the check; a clean pass through
			// the file only ends by EOFException.
			do
			{
				page = tfr.getPage();
				pageCnt++;
			}
			while (page.getPacketCnt() > 0);

			listener.handleIntegrityError(
					"error.media.check.empty.page",
					page.toString());
			return rc;
		}
		catch (EOFException eof)
		{
			;	// Do nothing
		}
		catch (TrcChecksumException ex)
		{
			listener.handleIntegrityError(
					"error.media.check.sample.checksum",
					page != null ? page.toString() : ex.getLocalizedMessage());
			return rc;
		}
		catch (IOException ex)
		{
			listener.handleIntegrityError(
					"error.media.file.read",
					ex.getLocalizedMessage());
			return rc;
		}
		finally
		{
			tfr.close();
		}

		listener.handleIntegrityProgress(
				"info.media.check.empty.page");

		// pageCnt counts the page read that returns normally, so it stays 0 only when the first
		// getPage hits end of file.
		if (pageCnt == 0)
		{
			listener.handleIntegrityError("error.media.check.no.pages");
			return rc;
		}

		listener.handleIntegrityProgress(
				"info.media.check.no.pages");

		rc = true;

		return rc;
	}

	/**
	 * Runs tests on TRC packets
	 *   + Checks that packet time is sequential,
	 *   + Checks that packet contain data and is the correct size
	 *   + Checks that we can find at least 1 packet.
	 * @return	<code>true</code> if all validation passes, 
	 *          <code>false</code> if the packets are non-sequential,
	 *             corrupted or there are no packets.
	 */
	public boolean checkPackets ()
	{
		boolean rc = false;

		if (fh == null)
		{
			try
			{
				fh = TrcFileUtility.getHeader(trcFileName);
			}
			catch (IOException ex)
			{
				listener.handleIntegrityError(
						"error.media.file.read",
						ex.getLocalizedMessage());
				fh = null;
				return rc;
			}
		}

		if (hi == null)
		{
			hi = new TrcHeaderInfo(fh.getHeaderInfo());
		}

		List<TrcFileStreamSummary> ssList = fh.getStreamSummaryList();
		if (ssList == null || ssList.size() <= 0)
		{
			listener.handleIntegrityError("error.media.check.header.streams");

		}
		else
		{
			// We need audio stream summary
			TrcFileStreamSummary ss = ssList.get(0);

			// Compute the expected number of bytes per packet
			int bytesPerPacket = 0;
			// For PCMA and PCMU, 8 bytes per unit of packet rate; e.g. a rate of 20 gives 160
			// bytes. PCM uses 16, so 320.
			if (ss.isCodecPcma())
			{
				bytesPerPacket = ss.getPacketRate() * 8;
			}
			else if (ss.isCodecPcmu())
			{
				bytesPerPacket = ss.getPacketRate() * 8;
			}
			else if (ss.isCodecHqvq())
			{
				// Fixed packet size, the packet rate is not used
				bytesPerPacket = 300;
			}
			else if (ss.isCodecSpeex())
			{
				bytesPerPacket = 38;

			}
			else if (ss.isCodecAmbeVrp())
			{
				bytesPerPacket = 24;	
			}
			else if (ss.isCodecPcm())
			{
				bytesPerPacket = ss.getPacketRate() * 16;	
			}
			else
			{
				listener.handleIntegrityError(
						"error.media.file.read",
						"Unknown media format: " + ss.getCodec());	
				return rc;
			}

			// Now check each packet

			TrcFileReader tfr = null;
			try
			{
				tfr = new TrcFileReader(new File(trcFileName));
			}
			catch (IOException ex)
			{
				listener.handleIntegrityError(
						"error.media.file.read",
						ex.getLocalizedMessage());
				return rc;
			}

			long packetCnt = 0;
			long byteCnt = 0;
			// Expected time of the next stream 0 audio packet; each match moves it on by the
			// packet rate.
			long packetTime = ss.getStartTime();

			try
			{
				TrcFilePage page = null;

				for (;;)
				{
					page = tfr.getPage();
					for (;;)
					{
						TrcFilePacket packet = null;
						packet = page.getPacket();
						if (packet == null)
							break;

						// Only audio-like packets of stream 0 are checked for time and size; all
						// others are skipped.
						if (!packet.isAudioLikePacket())
							continue;
						if (packet.getStreamNumber() != 0)
							continue;

						if (packet.getTime() != packetTime)
						{
							if (!(ss.isCodecSpeex() || ss.isCodecPcm()) ||
									packet.getTime() < packetTime)
							{
								listener.handleIntegrityError(
										"error.media.check.packet.time",
										packet.toString());

								return rc;
							}
							else
							{
								// If the SPEEX or PCM
								// packet time is later than expected, shift
								// its time back one packet and put it
								// back to be checked again.
								packet.setTime(packet.getTime()- ss.getPacketRate());
								page.putBackPacket(packet);
								continue;
							}
						}
						else
						{
							packetTime += ss.getPacketRate();
						}

						if (packet.getData().length != bytesPerPacket)
						{
							// An 11-byte packet is reported but still counted only when the
							// expected size is 24, the AMBE-VRP size.
							if ((bytesPerPacket == 24) &&
									(packet.getData().length == 11))
							{
								// Special case - an 11 byte AMBE packet
								// is reported but does not fail the check.
								listener.handleIntegrityError(
										"error.media.check.ambe.sample.count",
										packet.toString());
							}
							else
							{
								listener.handleIntegrityError(
										"error.media.check.packet.sample.count",
										packet.toString());
								return rc;
							}
						}

						packetCnt++;
						byteCnt += packet.getData().length;
					}
				}
			}
			catch (EOFException eof)
			{
				; // Do nothing
			}
			catch (TrcChecksumException ex)
			{
				listener.handleIntegrityError(
						"error.media.check.sample.checksum",
						ex.getLocalizedMessage());
				return rc;
			}
			catch (IOException ex)
			{
				listener.handleIntegrityError(
						"error.media.file.read",
						ex.getLocalizedMessage());
				return rc;
			}
			finally
			{
				tfr.close();
			}

			listener.handleIntegrityProgress("info.media.check.packet.time");
			listener.handleIntegrityProgress("info.media.check.packet.sample.count");
			listener.handleIntegrityProgress("info.media.check.sample.checksum");

			// A file with pages but no stream 0 audio packets fails here.
			if (packetCnt <= 0)
			{
				listener.handleIntegrityError("error.media.check.packet.count");


			}
			else
			{
				listener.handleIntegrityProgress("info.media.check.packet.count");

				rc = true;
			}
		}

		return rc;
	}

}
