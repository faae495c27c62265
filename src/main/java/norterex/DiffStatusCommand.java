/*
 * Answers index and working-tree questions by running git commands and gathering their output
 * lines through OutputCollector or StatusCollector. isClean refreshes the index before a quiet
 * diff, while the index and working-tree checks diff against HEAD with diff-index and can also
 * list untracked files. Several submodule options are sent only when the probed git version is at
 * least 1.7.2. getDiff returns raw diff bytes capped by a limit.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DiffStatusCommand extends PathspecCommand {
    public DiffStatusCommand(@NotNull RepoKey repoKey2, @NotNull ProcessRunner2 processRunner2) {
        super(repoKey2, processRunner2);
    }

    /**
     * The refresh must run first, so files whose timestamps changed but content did not are not
     * reported as differences. When debug logging is on and the check fails, the diff runs a
     * second time so its output appears in the log.
     */
    public boolean isClean(boolean ignoreSubmodules, boolean ignoreAllSubmodules) throws GitException2 {
        execute("update-index", Collections.singletonList("--refresh"), ProgressMonitor3.SILENT, CancelFlag.NONE);
        boolean clean = runQuietDiff(ignoreSubmodules, ignoreAllSubmodules);
        if (LOG.isDebugEnabled() && !clean) {
            // show the differences that made the check fail
            logDiff(ignoreSubmodules, ignoreAllSubmodules);
        }
        return clean;
    }

    public boolean isIndexClean(@NotNull IgnoreSubmodules mode) throws GitException2 {
        return getModifiedPaths(true, mode).isEmpty();
    }

    /**
     * Tracked changes are checked first. Untracked files are listed only when they count, so
     * passing ignoreUntracked as true skips the ls-files call.
     */
    public boolean isWorkingTreeClean(boolean ignoreUntracked, @NotNull IgnoreSubmodules mode) throws GitException2 {
        if (!getModifiedPaths(false, mode).isEmpty()) {
            return false;
        }
        return ignoreUntracked || getUntrackedFiles().isEmpty();
    }

    /**
     * Unmerged paths are selected with --diff-filter=U; any output line means at least one
     * conflict.
     */
    public boolean hasConflicts() throws GitException2 {
        List args = new ArrayList();
        args.add("--name-only");
        args.add("--diff-filter=U");
        List lines = new ArrayList();
        execute("diff", args, new OutputCollector(this, lines));
        return lines.size() > 0;
    }

    @NotNull
    public List getStatus(boolean ignoreSubmodules, boolean noUntracked, CancelFlag cancelFlag) throws GitException2 {
        List args = new ArrayList();
        if (ignoreSubmodules) {
            args.add("--ignore-submodules=all");
        }
        if (noUntracked) {
            args.add("--untracked-files=no");
        }
        args.add("--porcelain");
        ArrayList lines = new ArrayList();
        execute("status", args, new StatusCollector(this, lines), cancelFlag);
        return lines;
    }

    public List getModifiedPaths(boolean cached, @NotNull IgnoreSubmodules mode) throws GitException2 {
        List args = new ArrayList();
        if (cached) {
            args.add("--cached");
        }
        // On git older than 1.7.2 no submodule option is passed, so the mode has no effect. An
        // unexpected mode only throws UnexpectedCaseException on newer versions.
        if (CachedVersionProbe.isAtLeast(getRepositoryName(), "1.7.2")) {
            if (mode == IgnoreSubmodules.NONE) {
                args.add("--ignore-submodules=none");
            } else if (mode == IgnoreSubmodules.DIRTY) {
                args.add("--ignore-submodules=dirty");
            } else {
                if (mode != IgnoreSubmodules.ALL) {
                    throw new UnexpectedCaseException(String.valueOf(mode));
                }
                args.add("--ignore-submodules=all");
            }
        }
        args.add("--name-only");
        // With --cached, HEAD is compared with the index; without it, HEAD is compared with the
        // working tree.
        args.add("HEAD");
        args.add("--");
        List paths = new ArrayList();
        execute("diff-index", args, new OutputCollector(this, paths));
        // At most ten paths are logged; with 12 paths, the first ten are followed by "...".
        LOG.info(paths.size() + " modified paths: "
                + (paths.size() < 10 ? paths.toString() : paths.subList(0, 10).toString() + "..."));
        return paths;
    }

    /**
     * Without baseId, git compares commitId with the working tree. Output and error streams are
     * each wrapped with the same limit. A non-zero exit throws with the collected standard output
     * as detail.
     */
    public byte[] getDiff(@NotNull CommitId commitId, @Nullable CommitId baseId, int limit) throws GitException2 {
        List args = new ArrayList();
        if (baseId != null) {
            args.add(baseId.getHash());
        }
        args.add(commitId.getHash());
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DiffOutputStream output = new DiffOutputStream(stream, limit);
        DiffOutputStream errorOutput = new DiffOutputStream(new ByteArrayOutputStream(), limit);
        OutputStreamPair streams = new OutputStreamPair(output, errorOutput);
        if (execute("diff", args, streams, CancelFlag.NONE, new DiffOutputHandler(this, output, errorOutput)) != 0) {
            throw new CommandFailedException("diff failed", new String(stream.toByteArray()));
        }
        return stream.toByteArray();
    }

    private boolean runQuietDiff(boolean ignoreSubmodules, boolean ignoreAllSubmodules) throws GitException2 {
        List args = new ArrayList();
        if (ignoreSubmodules && CachedVersionProbe.isAtLeast(getRepositoryName(), "1.7.2")) {
            if (ignoreAllSubmodules) {
                args.add("--ignore-submodules=all");
            } else {
                args.add("--ignore-submodules=dirty");
            }
        }
        args.add("--no-ext-diff");
        args.add("--quiet");
        args.add("--exit-code");
        // --exit-code makes git return 0 only when nothing differs, so any non-zero code counts as
        // not clean.
        return execute("diff", args, ProgressMonitor3.DEFAULT, CancelFlag.NONE) == 0;
    }

    private void logDiff(boolean ignoreSubmodules, boolean ignoreAllSubmodules) throws GitException2 {
        List args = new ArrayList();
        if (ignoreSubmodules && CachedVersionProbe.isAtLeast(getRepositoryName(), "1.7.2")) {
            if (ignoreAllSubmodules) {
                args.add("--ignore-submodules=all");
            } else {
                args.add("--ignore-submodules=dirty");
            }
        }
        args.add("--no-ext-diff");
        execute("diff", args, OutputLoggingMonitor.wrap(ProgressMonitor3.DEFAULT), CancelFlag.NONE);
    }

    /**
     * Lists untracked files that the standard ignore rules do not exclude.
     */
    List getUntrackedFiles() throws GitException2 {
        List args = new ArrayList();
        args.add("--others");
        args.add("--exclude-standard");
        ArrayList files = new ArrayList();
        execute("ls-files", args, new OutputCollector(this, files));
        return files;
    }
}
