/*
 * Fetches recorded capture media from a CFS REST service through one CXF WebClient bound to the
 * base address given at construction. Each request first resets that shared client and then
 * rebuilds its path under the versioned API base, so requests never inherit each other's path or
 * headers. get checks its arguments, sends a GET that asks for an octet stream, and unzips the
 * first archive entry into a new temporary file whose path it returns. It returns null on any
 * non-200 status or on a response with no entity. close shuts the shared client and belongs after
 * the last request.
 */
package com.dorlatro.cfs.rest;

import static com.dorlatro.cfs.rest.CfsRestApiConstants.APPLICATION_OCTET_STREAM;
import static com.dorlatro.cfs.rest.CfsRestApiConstants.PATH_API_VERSION;
import static com.dorlatro.cfs.rest.CfsRestApiConstants.PATH_CAPTURES;

import com.dorlatro.cfs.CfsUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipInputStream;

import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.client.WebClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CfsRestApiClient
{
	private static Logger logger = LoggerFactory.getLogger(CfsRestApiClient.class);
	
	private WebClient wc;

	public CfsRestApiClient(String baseAddress)
	{
		wc = WebClient.create(baseAddress);
		if (logger.isDebugEnabled())
			logger.debug("CFS REST client started for: " + baseAddress);
	}
	
	public void close()
	{
		if (logger.isDebugEnabled())
			logger.debug("CFS REST client done for: " + wc.getBaseURI().toString());
		
		wc.close();
	}
	
	public Response options()
	
	{
		// Without reset, path() would append to the path left by the previous request.
		wc = wc.reset();
		wc = wc.path(PATH_API_VERSION);
	
		// do it!
		return wc.options();
	}
	
	/**
	 * Return path to temporary file
	 * 
	 * @param sessionId
	 * @param sourceId
	 * @param timeStamp
	 * @param fileExtension
	 * @return
	 * @throws IOException 
	 */
	public Path get(String sessionId, String sourceId, long timeStamp, String fileExtension) throws IOException
	{
		if (sessionId == null)
			throw new IllegalArgumentException("Specify session ID");
		
		if (sourceId == null)
			throw new IllegalArgumentException("Specify source ID");
		
		// timeStamp must be > 0
		if (timeStamp <= 0)
			throw new IllegalArgumentException("Time stamp must be > 0");
		
		wc = wc.reset();
		// With PATH_API_VERSION "/rest/api/1" this yields "/rest/api/1/captures/" followed by the
		// name CfsUtility builds from the four arguments.
		wc = wc.path(PATH_API_VERSION + "/" + PATH_CAPTURES + "/" + CfsUtility.getCaptureName(sessionId, sourceId, timeStamp, fileExtension));
		wc = wc.accept(new String[] {APPLICATION_OCTET_STREAM} );
		
		if (logger.isDebugEnabled())
			logger.debug("CFS REST client GET URI: " + wc.getCurrentURI().toString());
		
		// do it!
		Response rsp = wc.get();
		// Any status other than 200 yields null.
		if (rsp.getStatus() != Response.Status.OK.getStatusCode())
		{
			rsp.close();
			return null;
		}
		
		if (!rsp.hasEntity())
		{
			logger.warn("Response does not contain media");
			rsp.close();
			return null;
		}
		
		// transfer contents of entity to temporary file
		File tmpFile = File.createTempFile("cfs", "." + fileExtension);
		if (logger.isDebugEnabled())
			logger.debug("TMP file: " + tmpFile.getAbsolutePath());
		
		// The entity is read through a ZipInputStream positioned at its first entry before the copy
		// loop.
		ZipInputStream zis = new ZipInputStream((InputStream)rsp.getEntity());
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
		// copy data to temporary file
		byte[] buff = new byte[1024];
		int readCnt;
		try
		{
			// Only the first entry is copied; if the archive has none, read returns -1 at once and
			// the temp file stays empty.
			zis.getNextEntry();
			while ((readCnt = zis.read(buff, 0, buff.length)) != -1) 
			{
				bos.write(buff, 0, readCnt);
			}
		}
		finally
		{
			// Close failures are swallowed so that the remaining closes, including rsp.close(),
			// still run.
			try 
			{
				bos.close();
			}
			catch (IOException e)
			{
				// Eat it
			}
			try 
			{
				zis.close();
			}
			catch (IOException e)
			{
				// Eat it
			}
			rsp.close();
		}
		
		// The caller owns the temp file; nothing here deletes it.
		return Paths.get(tmpFile.getAbsolutePath());
	}

}
