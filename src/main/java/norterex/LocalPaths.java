package norterex;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Tells paths on local disks from paths on network file systems (slow to scan). */
final class LocalPaths {
    private static final Set<String> NETWORK_TYPES = new HashSet<>(Arrays.asList(
            "nfs", "nfs4", "cifs", "smb", "smbfs", "smb2", "afs", "ncpfs", "sshfs", "fuse.sshfs", "davfs", "fuse.davfs2", "9p", "webdav"));

    private LocalPaths() {
    }

    /** Whether the path (or, if it does not exist yet, its nearest existing parent) is on a local file system. */
    static boolean isLocal(@NotNull Path path) {
        if (path.toString().startsWith("\\\\")) {
            return false; // a UNC path (\\server\share): a network share
        }
        Path existing = path.toAbsolutePath();
        while (existing != null && !Files.exists(existing)) {
            existing = existing.getParent();
        }
        if (existing == null) {
            return true;
        }
        try {
            FileStore store = Files.getFileStore(existing);
            return !NETWORK_TYPES.contains(store.type().toLowerCase(Locale.ROOT));
        } catch (IOException e) {
            return true;
        }
    }
}
