package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Creates, moves, deletes and rebases branches with `git branch`, `git fetch .` (fast-forward of a branch not checked out) and `git rebase`. */
public final class BranchCommand extends GitCommand3 {
    public BranchCommand(@NotNull Path path, @NotNull ProcessRunner2 runner) {
        super(path, runner);
    }

    /** Rebases the current branch onto {@code onto}; {@code rebaseMerges} keeps merge commits. */
    public void rebase(@NotNull Branch onto, boolean force, boolean keepEmpty, boolean autoStash, boolean rebaseMerges, @Nullable String message,
                       @NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>();
        if (force) {
            args.add("--force-rebase");
        }
        if (keepEmpty) {
            args.add("--keep-empty");
        }
        if (autoStash) {
            args.add("--autostash");
        }
        if (rebaseMerges) {
            args.add("--rebase-merges");
        }
        args.add(onto.getName());
        execute("rebase", args, monitor);
    }

    /** Deletes a fully merged local branch. */
    public void delete(@NotNull Branch branch, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>();
        args.add("-d");
        args.add(branch.getName());
        execute("branch", args, monitor);
    }

    /** Creates {@code name} at {@code start} (HEAD when null), checking it out when {@code checkout}. */
    public void create(@NotNull BranchName name, @Nullable Branch start, boolean checkout, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>();
        if (checkout) {
            args.add("-b");
        }
        args.add(name.getName());
        if (start != null) {
            args.add(start.getName());
        }
        execute(checkout ? "checkout" : "branch", args, monitor);
    }

    /** Moves {@code target} to {@code commit} (or to {@code source} when no commit is given); only a fast-forward unless {@code force}. */
    public void move(@Nullable Branch source, @Nullable CommitId commit, @NotNull Branch target, boolean force, boolean quiet, boolean updateTags,
                     @NotNull ProgressMonitor3 monitor, @NotNull CommandResult result) throws GitException2 {
        Check.check(source != null || commit != null);
        String to = target instanceof BranchName ? ((BranchName) target).getFullName() : target.getName();
        fastForward(commit != null ? commit.getHash() : source.getName(), to, force, monitor);
    }

    /** Fast-forwards the branch {@code name} (not checked out) to {@code commit}. */
    public void mergeInto(@NotNull BranchName name, @NotNull CommitId commit, @Nullable String message, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        fastForward(commit.getHash(), name.getFullName(), false, monitor);
    }

    /** Fast-forwards the branch {@code target} (not checked out) to the branch {@code source}. */
    public void merge(@NotNull BranchName source, @NotNull BranchName target, @Nullable String message, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        fastForward(source.getFullName(), target.getFullName(), false, monitor);
    }

    private void fastForward(@NotNull String from, @NotNull String to, boolean force, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>();
        args.add(".");
        args.add((force ? "+" : "") + from + ":" + to);
        execute("fetch", args, monitor);
    }
}
