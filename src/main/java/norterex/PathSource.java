package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** A queued refresh of one repository path that can be cancelled before or while it runs. */
public interface PathSource extends Runnable {

    @NotNull
    Path getPath();

    /**
     * May be called before or while run executes, so run must cope with being cancelled midway.
     */
    void cancel();
}
