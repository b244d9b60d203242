/*
 * Adapts Files.walkFileTree callbacks for one bucket into CfsVisitor calls, turning directories
 * into CfsFolder objects and files into CfsCapture objects. The folder field is set on each
 * preVisitDirectory. visitFile and visitFileFailed build captures against that folder, so the
 * bucket root must be entered before any file is seen.
 */
package com.dorlatro.cfs;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;

class CfsFileVisitorVisitor implements FileVisitor<Path> {
	
	private CfsVisitor storeVisitor;
	private CfsBucket bucket;
	private CfsFolder folder;
	
	public CfsFileVisitorVisitor(CfsVisitor storeVisitor, CfsBucket bucket) {
		this.storeVisitor = storeVisitor;
		this.bucket = bucket;
		this.folder = null;
	}
	
	@Override
	public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException {
		folder = new CfsFolder(bucket, dir);
		return storeVisitor.preVisitFolder(folder, attributes);
	}

	@Override
	public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
		if (folder == null) {
			throw new IllegalStateException("No current folder for bucket");
		}
		if (attributes.isDirectory()) {
			// Directories at the depth limit are not captures
			return FileVisitResult.CONTINUE;
		}
		return storeVisitor.visitCapture(new CfsCapture(folder, file), attributes);
	}

	@Override
	public FileVisitResult visitFileFailed(Path file, IOException error) throws IOException {
		// If this attribute read fails too, its IOException leaves walkFileTree and reaches
		// Cfs.walk, which passes it to postVisitBucket.
		BasicFileAttributes attributes = Files.readAttributes(file, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
		if (attributes.isDirectory()) {
			// A directory that could not be opened is reported only through postVisitFolder, with
			// no matching preVisitFolder.
			return postVisitDirectory(file, error);
		}
		return storeVisitor.visitCaptureFailed(new CfsCapture(folder, file), error);
	}

	@Override
	public FileVisitResult postVisitDirectory(Path dir, IOException error) throws IOException {
		// Reports the folder for dir, so the bucket root is reported as itself after its day folders.
		return storeVisitor.postVisitFolder(new CfsFolder(bucket, dir), error);
	}

}
