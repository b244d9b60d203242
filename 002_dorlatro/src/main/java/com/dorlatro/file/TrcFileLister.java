package com.dorlatro.file;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.EnumSet;

/**
 * FileVisitor class that walks the file system looking for all files with the
 * name pattern "*.trc". These names are appended to a work file.
 */
public class TrcFileLister extends SimpleFileVisitor<Path>
{
	/**
	 * The glob matches only the file name part, so process passes getFileName() and not the full
	 * path.
	 */
	private PathMatcher matcher =
			FileSystems.getDefault().getPathMatcher("glob:*.trc");

	private Path startDir = null;
	private File listFile = null;
	private long fileCnt = 0;
	private Writer fileWriter = null;

	/**
	 * Perform matching on the specified path and add to output
	 * if found.
	 *
	 * @param file path to check and add if it matches the name
	 * @exception IOException on file system problems
	 */
	private void process (Path file) throws IOException
	{
		Path name = file.getFileName();
		// getFileName() is null for a root directory, such as the start dir "/".
		if ((name != null) && (matcher.matches(name)))
		{
			fileCnt++;
			// One path per line, in walk order; fileCnt always equals the number of lines written.
			fileWriter.write(file.toString() + "\n");
		}
	}

	/**
	 * @return The directory where the search is run from
	 */
	public Path getStartDir ()
	{
		return startDir;
	}

	/**
	 * @return The file with the list of output found in the latest
	 *    list() method call.
	 */
	public File getListFile ()
	{
		return listFile;
	}

	/**
	 * @return The file count found in the latest list() method call.
	 */
	public long getFileCnt ()
	{
		return fileCnt;
	}

	/**
	 * Lists all the all files from the start directory and further
	 * Matches all files with the name pattern "*.trc" and lists them to
	 * a temporary file.
	 * @param startDir - directory where the walk starts
	 * @exception IOException on file system problems
	 */
	public void list (Path startDir) throws IOException
	{
		list(startDir, Integer.MAX_VALUE);
	}

	/**
	 * Lists all the all files from the start directory and further
	 * Matches all files with the name pattern "*.trc" and lists them to
	 * a temporary file.
	 * @param startDir - directory where the walk starts
	 * @param maxDepth - number of levels of files to walk
	 * @exception IOException on file system problems
	 */
	public void list (Path startDir, int maxDepth) throws IOException
	{
		this.startDir = startDir;
		fileCnt = 0;

		try
		{
			listFile = File.createTempFile("tlf", ".tmp");
			// Each list() call makes a new temp file; earlier list files are not reused and are
			// only removed at JVM exit.
			listFile.deleteOnExit();
		}
		catch (IOException ex)
		{
			listFile = null;
			throw new RuntimeException("Cannot crate working tmp files.");
		}

		try
		{
			fileWriter = new BufferedWriter(new FileWriter(listFile));
			Files.walkFileTree(
					startDir,
					EnumSet.noneOf(FileVisitOption.class),
					maxDepth,
					this);
		}
		catch (IOException ex)
		{
			// On a walk failure the count is cleared and fileWriter set to null, so the partly
			// written file is left unclosed.
			fileCnt = 0;
			fileWriter = null;
			throw ex;
		}
		finally
		{
			try
			{
				if (fileWriter != null)
					fileWriter.close();
			}
			catch (IOException ignored)
			{
				;	// ignore close failure
			}
		}
	}

	// Invoke the pattern matching method on each file.

	@Override
	public FileVisitResult visitFile
			(Path file, BasicFileAttributes attrs) throws IOException
	{
		process(file);
		return FileVisitResult.CONTINUE;
	}

	/**
	 * Directories are matched too, so a directory named like "x.trc" is listed and counted.
	 */
	@Override
	public FileVisitResult preVisitDirectory
			(Path dir, BasicFileAttributes attrs) throws IOException
	{
		// Directories are matched as well as files.
		process(dir);
		return FileVisitResult.CONTINUE;
	}
}
