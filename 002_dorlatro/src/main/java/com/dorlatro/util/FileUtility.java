package com.dorlatro.util;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Path based file and directory helpers.
 */
public class FileUtility {

  /**
   * Creates the directory and any missing parents; an existing directory is left as it is.
   */
  public static void createDirs(Path dir) throws IOException {
    Files.createDirectories(dir);
  }

  /**
   * Deletes dir if it is empty, then each parent that becomes empty, stopping at stopDir (which
   * is never deleted) or at the first directory that still has entries.
   */
  public static void deleteEmptyDirs(Path dir, Path stopDir) throws IOException {
    Path stop = (stopDir == null) ? null : stopDir.toAbsolutePath().normalize();
    Path p = (dir == null) ? null : dir.toAbsolutePath().normalize();
    while (p != null && !p.equals(stop) && (stop == null || p.startsWith(stop))) {
      if (!Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS) || !isEmptyDir(p)) {
        return;
      }
      Files.delete(p);
      p = p.getParent();
    }
  }

  /**
   * Deletes everything inside dir; dir itself is kept.
   */
  public static void cleanDir(Path dir) throws IOException {
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
      for (Path p : ds) {
        if (Files.isDirectory(p, LinkOption.NOFOLLOW_LINKS)) {
          deleteDir(p);
        } else {
          Files.delete(p);
        }
      }
    }
  }

  /**
   * Returns the text after the last dot of the file name, without the dot, or "" when the name
   * has none.
   */
  public static String getExtension(Path path) {
    Path fileName = path.getFileName();
    if (fileName == null) {
      return "";
    }
    String name = fileName.toString();
    int idx = name.lastIndexOf('.');
    return (idx < 0) ? "" : name.substring(idx + 1);
  }

  /**
   * Copies src to dst, creating the parent directories of dst; an existing dst is replaced.
   */
  public static void copyFileToFile(Path src, Path dst) throws IOException {
    Path parent = dst.toAbsolutePath().getParent();
    if (parent != null) {
      Files.createDirectories(parent);
    }
    Files.copy(src, dst, StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Moves src to dst, creating the parent directories of dst; an existing dst is replaced.
   */
  public static void moveFileToFile(Path src, Path dst) throws IOException {
    Path parent = dst.toAbsolutePath().getParent();
    if (parent != null) {
      Files.createDirectories(parent);
    }
    Files.move(src, dst, StandardCopyOption.REPLACE_EXISTING);
  }

  /**
   * Deletes the file; a missing file is not an error.
   */
  public static void deleteFile(Path file) throws IOException {
    Files.deleteIfExists(file);
  }

  /**
   * Deletes the directory and everything below it; a missing directory is not an error.
   */
  public static void deleteDir(Path dir) throws IOException {
    if (!Files.exists(dir, LinkOption.NOFOLLOW_LINKS)) {
      return;
    }
    Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
      @Override
      public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        Files.delete(file);
        return FileVisitResult.CONTINUE;
      }

      @Override
      public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException {
        if (e != null) {
          throw e;
        }
        Files.delete(d);
        return FileVisitResult.CONTINUE;
      }
    });
  }

  /**
   * Deletes the file, then each parent directory that is left empty.
   */
  public static void deleteFileAndEmptyDirs(Path file) throws IOException {
    Files.deleteIfExists(file);
    deleteEmptyDirs(file.toAbsolutePath().getParent(), null);
  }

  private static boolean isEmptyDir(Path dir) throws IOException {
    try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
      return !ds.iterator().hasNext();
    }
  }
}
