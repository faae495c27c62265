/*
 * Decides whether a path's file store is a fixed local disk. It checks the store's file-system
 * type name and, on Windows only, whether the volume is removable or a CD drive.
 */
package norterex;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DiskUtils {

    /**
     * These names are compared with the store's type after lowercasing, so "NFS" matches too; any
     * type not listed passes this check.
     */
    private static final List<String> NETWORK_TYPES = Arrays.asList("cifs", "smbfs", "smb2", "nfs", "nfs4", "afpfs", "webdav", "davfs", "fuse.sshfs", "9p");

    private DiskUtils() {
    }

    /** Whether {@code path} lies on a fixed local disk: not a network share, removable medium or optical drive. */
    public static boolean isLocalDisk(@NotNull Path path) {
        try {
            FileStore store = Files.getFileStore(path);
            if (NETWORK_TYPES.contains(store.type().toLowerCase())) {
                return false;
            }
            if (Platform.isWindows()) {
                // Boolean.TRUE.equals counts a null or non-Boolean attribute as false, so the
                // volume stays local unless Windows reports it removable or a CD drive.
                return !Boolean.TRUE.equals(store.getAttribute("volume:isRemovable")) && !Boolean.TRUE.equals(store.getAttribute("volume:isCdrom"));
            }
            return true;
        }
        catch (IOException | UnsupportedOperationException | IllegalArgumentException e) {
            // If the store or an attribute cannot be read, or an attribute is unsupported, the
            // path is answered as not local.
            return false;
        }
    }
}
