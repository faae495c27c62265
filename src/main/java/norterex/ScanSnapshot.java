/*
 * Builds a map from each submodule path to a StatusCode in stages: it checks the submodule folder
 * on disk, then its HEAD through JGit, then, if asked, its work tree through a git status child
 * process. load marks the snapshot complete, while empty gives one with no states that reports
 * incomplete. The stored git dir is the .git under the work tree root.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The working-tree state of each submodule of a repository at one moment, as {@code git status} reports it. */
public final class ScanSnapshot {
    /** Whether submodule directories that went missing are reported as moved-away directories. */
    static boolean trackMoves = Settings.getBoolean("status.trackMovedDirectories", true);

    private final @NotNull Path gitDir;
    private final @NotNull Map<Range, StatusCode> states;
    private final boolean complete;

    private ScanSnapshot(@NotNull Path gitDir, @NotNull Map<Range, StatusCode> states, boolean complete) {
        this.gitDir = gitDir;
        this.states = states;
        this.complete = complete;
    }

    public static @NotNull ScanSnapshot empty(@NotNull Path gitDir) {
        return new ScanSnapshot(gitDir, Collections.emptyMap(), false);
    }

    /**
     * Looks at each submodule: missing, not checked out, at another commit than the index records, or with changed
     * or (if {@code checkContent}) untracked content.
     */
    public static @NotNull ScanSnapshot load(@NotNull WorkTreeState workTree, boolean checkContent, @NotNull RenameSupport configLookup) throws GitException2 {
        Map<Range, StatusCode> states = new HashMap<>();
        List<IndexTree> submodules = workTree.getSubmodules();
        for (IndexTree submodule : submodules) {
            states.put(submodule.getPath(), stateOf(workTree, submodule, checkContent));
        }
        return new ScanSnapshot(workTree.getRoot().resolve(".git"), states, true); //NON-NLS
    }

    private static @NotNull StatusCode stateOf(@NotNull WorkTreeState workTree, @NotNull IndexTree submodule, boolean checkContent) throws GitException2 {
        Path dir = Range.toPath(workTree.getRoot(), submodule.getPath());
        if (!Files.isDirectory(dir)) {
            // A path that exists but is not a folder counts as MODIFIED; a path that does not
            // exist at all counts as MISSING.
            return Files.exists(dir) ? StatusCode.MODIFIED : StatusCode.MISSING;
        }
        CommitId recorded = submodule.getIndexObjectId();
        // With no object id in the index the state is REMOVED, decided before any submodule
        // repository is opened.
        if (recorded == null) {
            return StatusCode.REMOVED;
        }
        Path subGitDir = RepoConfig.findGitDir(dir);
        if (subGitDir == null) {
            return StatusCode.UNCHANGED; // not checked out: git counts it as clean
        }
        // The submodule repository is opened only for the HEAD lookup and closed by
        // try-with-resources. A HEAD that cannot be resolved, or one at another commit than the
        // index records, gives MODIFIED.
        try (Repository repository = new FileRepositoryBuilder().setGitDir(subGitDir.toFile()).setWorkTree(dir.toFile()).build()) {
            ObjectId head = repository.resolve("HEAD"); //NON-NLS
            if (head == null || !IdConverter.toCommitId(head).equals(recorded)) {
                return StatusCode.MODIFIED;
            }
        }
        catch (IOException e) {
            throw new GitException2(e);
        }
        // Content is checked only once HEAD matches, because a commit mismatch has already decided
        // the state.
        return checkContent ? contentState(dir, workTree.getEnvironment()) : StatusCode.UNCHANGED;
    }

    private static @NotNull StatusCode contentState(@NotNull Path dir, @NotNull ExecutionEnvironment environment) throws GitException2 {
        // With --ignore-submodules=none, changes inside nested submodules also show up as output
        // lines. Stderr is discarded, so only stdout needs reading.
        ProcessBuilder builder = new ProcessBuilder("git", "status", "--porcelain", "--ignore-submodules=none") //NON-NLS
                .directory(dir.toFile())
                .redirectError(ProcessBuilder.Redirect.DISCARD);
        // The repository's environment variables are added on top of the inherited environment.
        builder.environment().putAll(environment.getVariables());
        boolean untracked = false;
        try {
            Process process = builder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                // A line starting with ?? only marks untracked content, so reading goes on. The
                // first other non-empty line ends the scan at once with MODIFIED_CONTENT and stops
                // the child. For example, the output "?? a.txt" then " M b.txt" gives
                // MODIFIED_CONTENT, while "?? a.txt" alone gives UNTRACKED_CONTENT.
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("??")) { //NON-NLS
                        untracked = true;
                    }
                    else if (!line.isEmpty()) {
                        process.destroy();
                        return StatusCode.MODIFIED_CONTENT;
                    }
                }
            }
            // Reached only after all output is read; a non-zero exit then fails the whole load.
            if (process.waitFor() != 0) {
                throw new GitException2("'git status' failed in " + dir); //NON-NLS
            }
        }
        catch (IOException e) {
            throw new GitException2(e);
        }
        catch (InterruptedException e) {
            // The interrupt flag is restored before the thread leaves through an AuthException.
            Thread.currentThread().interrupt();
            throw new AuthException();
        }
        return untracked ? StatusCode.UNTRACKED_CONTENT : StatusCode.UNCHANGED;
    }

    public @NotNull Path getGitDir() {
        return gitDir;
    }

    public @Nullable StatusCode get(@NotNull Range path) {
        return states.get(path);
    }

    public @NotNull Map<Range, StatusCode> getStates() {
        return states;
    }

    /** Whether every submodule was looked at (not so for an empty snapshot taken after an error). */
    public boolean isComplete() {
        return complete;
    }
}
