package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where the compare finds the working-tree state of a file, and how it shows line separators. */
final class FileStateLookup {
    static final FileStateLookup instance = new FileStateLookup(Settings.getBoolean("compare.gitLineSeparators", true));

    private final boolean gitLineSeparators;

    private FileStateLookup(boolean gitLineSeparators) {
        this.gitLineSeparators = gitLineSeparators;
    }

    /** Whether contents are compared with git's line separators (LF) rather than the platform's. */
    boolean isGitLineSeparators() {
        return gitLineSeparators;
    }

    /** The working-tree file of the repository-relative path. */
    @NotNull
    static Path find(@NotNull Path root, @NotNull Range path) {
        return Range.toPath(root, path);
    }

    /**
     * The content of the working-tree file (null if there is none) and whether the file is new (not in the Index).
     */
    @NotNull
    static ConfirmActionPair<ContentsSource, Boolean> lookup(@NotNull Path file, @NotNull FilteredContentAccess access, @NotNull Range path, @NotNull DateFormat format) {
        ContentsSource source = Files.isRegularFile(file) ? StreamFactories.create(access, path, SideKind.WORKING_TREE, format, instance.isGitLineSeparators()) : null;
        return new ConfirmActionPair<>(source, !access.hasIndexEntry(path, Stage.DEFAULT));
    }
}
