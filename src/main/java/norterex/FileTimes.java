package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/** File times as git's index keeps them. */
public final class FileTimes {
    private FileTimes() {
    }

    /** The inode change time (ctime) in nanoseconds where the file system has it, else the creation time. */
    public static long getCreationTime(@NotNull Path path, @NotNull BasicFileAttributes attributes) throws IOException {
        try {
            Object ctime = Files.getAttribute(path, "unix:ctime", LinkOption.NOFOLLOW_LINKS); //NON-NLS
            if (ctime instanceof FileTime) {
                return ((FileTime)ctime).to(TimeUnit.NANOSECONDS);
            }
        }
        catch (UnsupportedOperationException | IllegalArgumentException ignore) {
            // no unix view
        }
        return attributes.creationTime().to(TimeUnit.NANOSECONDS);
    }
}
