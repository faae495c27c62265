package norterex;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks a working tree for a {@link StatusScanner}: reports each directory and file within the ranges to scan, reports
 * submodules without entering them, skips ignored (and, as set, untracked) directories and nested repositories, and
 * collects the index entries it did not meet on disk (missing files) for the scanner to report afterwards.
 */
final class ScanVisitor extends SimpleFileVisitor<Path> {
    private static final String DOT_GIT = ".git"; //NON-NLS

    private final StatusScanner scanner;
    private final ScanListener listener;
    private final boolean[] walkError;
    private final PathTracker tracker;
    private final RepoIndex requiredRanges;
    private final FlagSet alreadySeen;
    private final @Nullable RuleLoader sparseRules;
    private final ScanResult result;
    private final FileStatusEntry fileInfo;
    private final List<Tuple> missingEntries;

    ScanVisitor(@NotNull StatusScanner scanner, @NotNull ScanListener listener, @NotNull boolean[] walkError, @NotNull PathTracker tracker,
                @NotNull RepoIndex requiredRanges, @NotNull FlagSet alreadySeen, @Nullable RuleLoader sparseRules, @NotNull ScanResult result,
                @NotNull FileStatusEntry fileInfo, boolean symlinked, @NotNull Path workDir, @NotNull Path wtDir, @NotNull List<Tuple> missingEntries) {
        this.scanner = scanner;
        this.listener = listener;
        this.walkError = walkError;
        this.tracker = tracker;
        this.requiredRanges = requiredRanges;
        this.alreadySeen = alreadySeen;
        this.sparseRules = sparseRules;
        this.result = result;
        this.fileInfo = fileInfo;
        this.missingEntries = missingEntries;
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
        if (listener.isCancelled()) {
            walkError[0] = true;
            return FileVisitResult.TERMINATE;
        }
        if (DOT_GIT.equals(String.valueOf(dir.getFileName()))) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        Range path = tracker.toRange(dir);
        TreeNode node = requiredRanges.getNode(path, false);
        if (node == null) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        FileStatusEntry2 entry = tracker.getEntry(path);
        if (entry != null && entry.getKind() == EntryKind.submodule) {
            alreadySeen.setFlag(entry, true);
            if (requiredRanges.contains(path, true)) {
                scanner.reportSubmodule(path, sparseRules, result, listener);
            }
            return FileVisitResult.SKIP_SUBTREE;
        }
        if (!scanner.processPath(path, node, scanner.ignoreRules, sparseRules, scanner.statusMap, true, false,
                scanner.workTree, scanner.environment, result, listener)) {
            return FileVisitResult.SKIP_SUBTREE;
        }
        // an index file found as a directory on disk is still missing as a file
        if (entry != null && entry.isTree()) {
            alreadySeen.setFlag(entry, true);
        }
        tracker.enter(dir);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
        if (listener.isCancelled()) {
            walkError[0] = true;
            return FileVisitResult.TERMINATE;
        }
        if (DOT_GIT.equals(String.valueOf(file.getFileName()))) {
            return FileVisitResult.CONTINUE;
        }
        Range path = tracker.toRange(file);
        FileStatusEntry2 entry = scanner.attributes.getEntry(path, false);
        if (entry != null) {
            alreadySeen.setFlag(entry, false);
        }
        if (!requiredRanges.contains(path, true)) {
            return FileVisitResult.CONTINUE;
        }
        StatusScanner.fillFileInfo(file, attrs, scanner.precomposeUnicode, fileInfo);
        try {
            scanner.reportEntry(path, fileInfo, entry, null, scanner.ignoreRules, sparseRules, scanner.dirRules, result, listener);
        }
        catch (GitException2 e) {
            throw new IOException(e);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Path file, IOException exc) {
        if (!(exc instanceof NoSuchFileException) && !StatusScanner.isIgnorableError(file, exc)) {
            StatusScanner.log.error("Can't read " + file + ": " + exc.getMessage()); //NON-NLS
            walkError[0] = true;
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
        tracker.leave();
        Range path = tracker.toRange(dir);
        FileStatusEntry2 entry = tracker.getEntry(path);
        if (entry != null) {
            for (FileStatusEntry2 child : entry.getChildren()) {
                if (!alreadySeen.getFlag(child, false)) {
                    missingEntries.add(new Tuple(path, null, child, Boolean.FALSE));
                }
            }
        }
        if (exc != null) {
            visitFileFailed(dir, exc);
        }
        return FileVisitResult.CONTINUE;
    }
}
