/*
 * Collects the paths of directories that a file-tree walk hands to visitFile, skipping all other
 * entries, and always tells the walk to continue.
 */
package com.dorlatro.util;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class DirectoryListVisitor extends SimpleFileVisitor<Path> {
  private List<Path> dirList;

  public DirectoryListVisitor() {
    super();
    dirList = new ArrayList<Path>();
  }

  /**
   * Returns the live internal list rather than a copy, so changes the caller makes show up here.
   */
  public List<Path> getDirectoryList() {
    return dirList;
  }

  @Override
  public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
    if (attrs.isDirectory()) {
      dirList.add(file);
    }
    return FileVisitResult.CONTINUE;
  }
}
