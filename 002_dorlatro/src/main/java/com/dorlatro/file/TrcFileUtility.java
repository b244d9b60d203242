package com.dorlatro.file;

import com.dorlatro.file.trc.TrcFileConstants;
import com.dorlatro.file.trc.TrcFileHeader;
import com.dorlatro.file.trc.TrcFilePage;
import com.dorlatro.file.trc.TrcFileReader;
import com.dorlatro.file.trc.TrcFileStreamSummary;
import com.dorlatro.file.trc.TrcFileWriter;
import com.dorlatro.file.trc.TrcHeaderInfo;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper methods for working with TRC File Format.
 */
public class TrcFileUtility
{
	/**
	 * @param	trcFileName fully qualified file name
	 * @return	true if file appears to be a TRC file
	 */
	public static boolean isTrcFile (String trcFileName)
	{
		if (trcFileName == null)
			return false;

		// With no '.', lastIndexOf returns -1 and the whole name is compared, so a file named
		// "trc" passes this test.
		String fileExt = trcFileName.substring(trcFileName.lastIndexOf('.') + 1);
		if (fileExt.compareToIgnoreCase("trc") != 0)
			return false;

		// Only existence is checked here; the contents are checked by isV3TrcFile and getHeader.
		return new File(trcFileName).exists();
	}
	
	/**
	 * @param	trcFileName fully qualified file name
	 * @return	true if file appears to be a TRC file and is V3 format
	 */
	public static boolean isV3TrcFile (String trcFileName)
	{
		if (!isTrcFile(trcFileName))
			return false;

		try
		{
			TrcFileHeader fh = getHeader(trcFileName);
			return fh.getVersion() == TrcFileConstants.TRC_V3;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/**
	 * Determine if a file appears to be a stereo TRC file.
	 * All files that have two AMBE audio streams are presumed to be
	 * stereo recordings.
	 *
	 * @param	trcFileName fully qualified file name
	 * @return	<code>true</code> if file appears to contain two AMBE streams,
	 *          <code>false</code> otherwise.
	 */
	public static boolean isStereoAmbeTrcFile (String trcFileName)
	{
		if (!isTrcFile(trcFileName))
			return false;

		try
		{
			TrcFileHeader fh = getHeader(trcFileName);
			List<TrcFileStreamSummary> tsl =
					fh.getStreamSummaryList();
			// A null stream summary list would throw NullPointerException here, not return false.
			if (tsl.size() != 2)
				return false;

			TrcFileStreamSummary tss = tsl.get(0);
			if ("AMBE_VRP".compareTo(tss.getCodec()) != 0)
				return false;

			tss = tsl.get(1);
			if ("AMBE_VRP".compareTo(tss.getCodec()) == 0)
				return true;

			return false;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/**
	 * Determine if a file appears to be a mono TRC file.
	 * All files that have one AMBE audio streams are presumed to be
	 * mono TRC recordings.
	 *
	 * @param	trcFileName fully qualified file name
	 * @return	<code>true</code> if file appears to contain AMBE stream,
	 *          <code>false</code> otherwise.
	 */
	public static boolean isMonoAmbeTrcFile (String trcFileName)
	{
		if (!isTrcFile(trcFileName))
			return false;

		try
		{
			TrcFileHeader fh = getHeader(trcFileName);
			List<TrcFileStreamSummary> tsl =
					fh.getStreamSummaryList();
			if (tsl.size() != 1)
				return false;

			TrcFileStreamSummary tss = tsl.get(0);
			if ("AMBE_VRP".compareTo(tss.getCodec()) == 0)
				return true;

			return false;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/**
	 * Determine if a file appears to be a AMBE-VRP TRC file.
	 * All files that have one or two AMBE streams are presumed to be
	 * mono or stereo TRC recordings.
	 *
	 * @param	trcFileName fully qualified file name
	 * @return	<code>true</code> if file appears to contain AMBE stream,
	 *          <code>false</code> otherwise.
	 */
	public static boolean isAmbeTrcFile (String trcFileName)
	{
		if (!isTrcFile(trcFileName))
			return false;

		try
		{
			TrcFileHeader fh = getHeader(trcFileName);
			List<TrcFileStreamSummary> tsl =
					fh.getStreamSummaryList();
			// Files with one AMBE_VRP stream, or two where both are AMBE_VRP, pass; any other
			// stream count fails.
			if (tsl.size() != 1 && tsl.size() != 2)
				return false;

			TrcFileStreamSummary tss = tsl.get(0);
			if ("AMBE_VRP".compareTo(tss.getCodec()) != 0)
				return false;

			if (tsl.size() != 2)
				return true;

			tss = tsl.get(1);
			if ("AMBE_VRP".compareTo(tss.getCodec()) == 0)
				return true;

			return false;
		}
		catch (IOException ex)
		{
			return false;
		}
	}


	/**
	 * @param	trcFileName fully qualified file name
	 * @return	TRC file header
	 * @throws	IOException if file can not be read or header is corrupt
	 */
	public static TrcFileHeader getHeader (String trcFileName) throws IOException
	{
		if (!isTrcFile(trcFileName))
			throw new IOException("Not a TRC file: " + trcFileName);

		TrcFileReader fr = null;
		TrcFileHeader fh = null;

		try
		{
			fr = new TrcFileReader(new File(trcFileName));
			// The header comes from a reader that is always closed before returning, so it must
			// not depend on the open file.
			fh = fr.getFileHeader();
		}
		finally
		{
			if (fr != null)
			{
				fr.close();
			}
		}

		return fh;
	}

	/**
	 * @param	trcFileName fully qualified file name
	 * @return	TRC file header info object
	 * @throws	IOException if file can not be read or header is corrupt
	 */
	public static TrcHeaderInfo getHeaderInfo (String trcFileName) throws IOException
	{
		TrcFileHeader fh = getHeader(trcFileName);
		return new TrcHeaderInfo(fh.getHeaderInfo());
	}

	/**
	 * Updates and writes out the TRC header information.
	 * @param	trcFileName fully qualified file name
	 * @param	hi header info to write
	 * @throws	IOException if file can not be read or header is corrupt
	 */
	public static void setHeaderInfo (String trcFileName, TrcHeaderInfo hi) throws IOException
	{
		// Read the header

		TrcFileHeader fh = getHeader(trcFileName);

		// Update and write it out

		fh.setHeaderInfo(hi.getHeaderInfo());

		// Write out the updated header

		RandomAccessFile raf = null;
		try
		{
			raf = new RandomAccessFile(trcFileName, "rw");
			// The header is written in place over the existing file opened "rw"; packet data after
			// it is left as is.
			fh.write(raf);
		}
		finally
		{
			if (raf != null)
				raf.close();
		}
	}


	/**
	 * Converts a V2 TRC file to a V3 TRC file.  The file name stored in
	 * the header information is replaced with a generated call file path.
	 * The stream summary end time is the start time plus the duration from
	 * the header information.
	 * @param	v2FileName v2 TRC file name to convert
	 * @param	v3FileName v3 TRC file name to create
	 * @throws IOException if conversion fails
	 */
	public static void convertV2toV3TrcFile
	(String v2FileName, String v3FileName)
			throws IOException
	{
		TrcFileReader fileReader = null;
		TrcFileWriter fileWriter = null;

		try
		{
			fileReader = new TrcFileReader(new File(v2FileName));
			TrcFileHeader v2FileHeader = fileReader.getFileHeader();
			TrcHeaderInfo v2HeaderInfo = new TrcHeaderInfo(v2FileHeader.getHeaderInfo());

			// Generate the header file name from the start date,
			// channel number and start time, independent of the
			// passed V3 file name.

			String headerFileName =
					"/var/calls/" +
							v2HeaderInfo.getStartDate().replaceAll("\\.", "") + "/" +
							v2HeaderInfo.getChannelNumber() + "/" +
							v2HeaderInfo.getStartTime().replaceAll("\\:", "") + ".trc";
			v2HeaderInfo.setFileName(headerFileName);

			// Generate the stream summary for the single HQVQ stream
			// covering the recording duration.

			TrcFileStreamSummary streamSummary =
					new TrcFileStreamSummary(
							v2HeaderInfo.getStartDateTimeMs(),
							v2HeaderInfo.getStartDateTimeMs() +
							v2HeaderInfo.getDuration(),
							300,
							"HQVQ");

			List<TrcFileStreamSummary> streamSummaryList =
					new ArrayList<TrcFileStreamSummary>(1);
			streamSummaryList.add(streamSummary);

			// Finally create the new header

			TrcFileHeader v3FileHeader = 
					new TrcFileHeader(
							v2FileHeader.getStartTime(),
							streamSummaryList,
							v2HeaderInfo.getHeaderInfo());

			// Open the writer

			fileWriter = new TrcFileWriter(new File(v3FileName), v3FileHeader);

			// Copy the V2 packet data over to the V3 file
			for (;;)
			{
				TrcFilePage page = null;
				try
				{
					// EOFException from getPage is the only normal exit; the finally block then
					// closes the reader and writer.
					page = fileReader.getPage();
				}
				catch (EOFException eof)
				{
					// Done!
					return;
				}

				// Copy the page to the output
				fileWriter.addPage(page);
			}
		}
		finally
		{
			// The reader is closed first; if its close throws, the writer is not closed.
			if (fileReader != null)
				fileReader.close();

			if (fileWriter != null)
				fileWriter.close();
		}
	}

	/**
	 * Compose a key based on the file information that is
	 * unique for a TRC file.
	 * @param	trcFileName TRC file name to generate unique name for
	 * @return String friendly name for the file based on it's contents
	 * @throws	IOException if file can not be read or header is corrupt
	 */
	public static String getUniqueFileName(String trcFileName) 
			throws IOException
	{
		TrcHeaderInfo hi = getHeaderInfo(trcFileName);
		StringBuffer sb = new StringBuffer();

		sb.append(hi.getRecorderId());
		sb.append("-" + hi.getChannelNumber());
		sb.append("-" + hi.getStartDateUTC().replaceAll("\\.", ""));
		sb.append("-" + hi.getStartTimeUTC().replaceAll(":", ""));
		
		// Clean up the 'from' string for use if used in a path name
		String extension = null;
		// From extension takes priority over from number; an empty string is treated like null.
		if ((hi.getFromExtension() != null) &&
			("".compareTo(hi.getFromExtension()) != 0))
		{
			extension = hi.getFromExtension();
		} 
		else if ((hi.getFromNumber() != null) &&
				 ("".compareTo(hi.getFromNumber()) != 0))
		{
			extension = hi.getFromNumber();
		} 
		if (extension != null)
		{
			// Characters that are invalid in Windows file names are each replaced with "_".
			extension = extension.replaceAll("[\\\\/:\\*\\?\\\"><|]", "_");
		}
		// With no extension and no number, the literal "null" is appended.
		sb.append("-" + extension);
		
		// Clean up the 'to' string for use if used in a path name
		extension = null;
		if ((hi.getToExtension() != null) &&
			("".compareTo(hi.getToExtension()) != 0))
		{
			extension = hi.getToExtension();
		} 
		else if ((hi.getToNumber() != null) &&
				 ("".compareTo(hi.getToNumber()) != 0))
		{
			extension = hi.getToNumber();
		} 
		if (extension != null)
		{
			extension = extension.replaceAll("[\\\\/:\\*\\?\\\"><|]", "_");
		}
		sb.append("-" + extension);

		return sb.toString();
	}
}
