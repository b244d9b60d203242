/*
 * Stand-in for jtux (M. Rochkind's JNI "Java-to-UNIX" library), which no registry serves.
 * Only the members the project calls; the real work is done with java.nio.file.
 */
package jtux;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumSet;
import java.util.Set;

/**
 * UNIX file calls: stat, chmod and statvfs.
 */
public class UFile
{
    /** Permission bits in the order of PosixFilePermission, from 0400 down to 0001. */
    private static final PosixFilePermission PERMISSIONS[] = {
        PosixFilePermission.OWNER_READ, PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE,
        PosixFilePermission.GROUP_READ, PosixFilePermission.GROUP_WRITE, PosixFilePermission.GROUP_EXECUTE,
        PosixFilePermission.OTHERS_READ, PosixFilePermission.OTHERS_WRITE, PosixFilePermission.OTHERS_EXECUTE };

    /** Result of stat. */
    public static class s_stat
    {
        /** File type and permission bits */
        public int st_mode;
    }

    /** Result of statvfs. */
    public static class s_statvfs
    {
        /** Size of the file system in blocks */
        public long f_blocks;
        /** Blocks free for unprivileged users */
        public long f_bavail;
    }

    /** Fills buf with the status of the file at path. */
    public static void stat(String path, s_stat buf) throws UErrorException
    {
        try
        {
            buf.st_mode = ((Integer) Files.getAttribute(Paths.get(path), "unix:mode")).intValue();
        }
        catch (IOException | RuntimeException e)
        {
            throw new UErrorException("stat " + path + ": " + e.getMessage(), e);
        }
    }

    /** Sets the permission bits (mode & 0777) of the file at path. */
    public static void chmod(String path, int mode) throws UErrorException
    {
        Set<PosixFilePermission> perms = EnumSet.noneOf(PosixFilePermission.class);
        for (int i = 0; i < PERMISSIONS.length; i++)
        {
            if ((mode & (0400 >> i)) != 0)
                perms.add(PERMISSIONS[i]);
        }
        try
        {
            Files.setPosixFilePermissions(Paths.get(path), perms);
        }
        catch (IOException | RuntimeException e)
        {
            throw new UErrorException("chmod " + path + ": " + e.getMessage(), e);
        }
    }

    /** Fills buf with the sizes of the file system holding path. */
    public static void statvfs(String path, s_statvfs buf) throws UErrorException
    {
        try
        {
            Path p = Paths.get(path);
            FileStore store = Files.getFileStore(p);
            long blockSize = store.getBlockSize();
            buf.f_blocks = store.getTotalSpace() / blockSize;
            buf.f_bavail = store.getUsableSpace() / blockSize;
        }
        catch (IOException | RuntimeException e)
        {
            throw new UErrorException("statvfs " + path + ": " + e.getMessage(), e);
        }
    }
}
