/*
 * Reads and changes executable permissions through NIO's POSIX file attributes. A file system
 * without POSIX permissions makes setExecutable return false and isExecutable report false, while
 * I/O failures become GitException2.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The executable bit of files, where the file system has POSIX permissions. */
final class FileModes {
    private FileModes() {
    }

    /** Sets or clears the executable bits; false when the file system has no such bits. */
    static boolean setExecutable(@NotNull Path file, boolean executable) throws GitException2 {
        try {
            // The permission set is changed and written back, so the read, write and other bits
            // stay as they were; owner, group and others are always switched together.
            Set<PosixFilePermission> permissions = Files.getPosixFilePermissions(file);
            if (executable) {
                permissions.add(PosixFilePermission.OWNER_EXECUTE);
                permissions.add(PosixFilePermission.GROUP_EXECUTE);
                permissions.add(PosixFilePermission.OTHERS_EXECUTE);
            } else {
                permissions.remove(PosixFilePermission.OWNER_EXECUTE);
                permissions.remove(PosixFilePermission.GROUP_EXECUTE);
                permissions.remove(PosixFilePermission.OTHERS_EXECUTE);
            }
            Files.setPosixFilePermissions(file, permissions);
            return true;
        } catch (UnsupportedOperationException e) {
            return false;
        } catch (IOException e) {
            throw new GitException2("Can't change the mode of " + file + ": " + e.getMessage(), e);
        }
    }

    static boolean isExecutable(@NotNull Path file) throws GitException2 {
        try {
            // Only the owner bit decides: rwxr--r-- counts as executable, while rw-r-xr-x does
            // not.
            return Files.getPosixFilePermissions(file).contains(PosixFilePermission.OWNER_EXECUTE);
        } catch (UnsupportedOperationException e) {
            return false;
        } catch (IOException e) {
            throw new GitException2("Can't read the mode of " + file + ": " + e.getMessage(), e);
        }
    }
}
