package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The changed files and directories of a repository a refresh has to look at. */
public final class ExpandedPaths {
    private final List<PathSpec> files;
    private final List<PathSpec> directories;
    private final boolean truncated;
    private final boolean incomplete;

    /**
     * @param truncated  there were too many paths; only some are listed
     * @param incomplete some changes can't be told by path (e.g. in the .git directory): the whole repository changed
     */
    public ExpandedPaths(@NotNull List<PathSpec> files, @NotNull List<PathSpec> directories, boolean truncated, boolean incomplete) {
        this.files = files;
        this.directories = directories;
        this.truncated = truncated;
        this.incomplete = incomplete;
    }

    /** The changed files and/or directories ({@link PathSpec}s). */
    @NotNull
    public Collection getPaths(boolean withFiles, boolean withDirectories) {
        List<PathSpec> paths = new ArrayList<>();
        if (withFiles) {
            paths.addAll(files);
        }
        if (withDirectories) {
            paths.addAll(directories);
        }
        return paths;
    }

    public boolean isTruncated() {
        return truncated;
    }

    public boolean isIncomplete() {
        return incomplete;
    }
}
