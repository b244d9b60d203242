/*
 * Callbacks for Cfs.walk. Any preVisitBucket result but CONTINUE skips only that bucket, and any
 * postVisitBucket result but CONTINUE ends the walk. The four folder and capture results go
 * straight to Files.walkFileTree.
 */
package com.dorlatro.cfs;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.attribute.BasicFileAttributes;

public interface CfsVisitor {
	
	public FileVisitResult preVisitBucket(CfsBucket bucket) throws IOException;
	public FileVisitResult postVisitBucket(CfsBucket bucket, IOException error) throws IOException;
	public FileVisitResult preVisitFolder(CfsFolder folder, BasicFileAttributes attributes) throws IOException;
	public FileVisitResult postVisitFolder(CfsFolder folder, IOException error) throws IOException;
	public FileVisitResult visitCapture(CfsCapture capture, BasicFileAttributes attributes) throws IOException;
	public FileVisitResult visitCaptureFailed(CfsCapture capture, IOException error) throws IOException;
}
