/*
 * Gathers the changed files in a background task and hands them to the commit dialog on the UI
 * thread. run opens a client environment and calls readChanges for the scope. If any files are
 * staged, only those are committed; otherwise all changed files are. readChanges parses git status
 * porcelain lines into SelectionNode entries, with entryType and objectKind mapping the two status
 * columns; the merge and tree tasks reuse readChanges too.
 */
package norterex;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects in the background the changed files of the repository (below the target's path) and then opens the
 * commit dialog for them.
 */
final class PrepareCommitTask implements ClientTask {

    private final CommitAction owner;
    private final CommitTarget target;
    @Nullable
    private final String requestedAuthor;

    PrepareCommitTask(@NotNull CommitAction owner, @NotNull CommitTarget target, @NotNull CommitController commitHelper, @NotNull Notifier notifier,
                      @NotNull CommitTarget scope, @Nullable String requestedAuthor, @NotNull UiContext ui) {
        this.owner = owner;
        this.target = scope;
        this.requestedAuthor = requestedAuthor;
    }

    @Nullable
    @Override
    public EdtTask run(@NotNull Object factory, @NotNull CommandResult commandResult, @NotNull CancelFlag signal, @NotNull UiContext uiContext) throws GitException2 {
        GitFlowContext session = target.getRepository();
        List<SelectionNode> changed;
        // The environment is closed once reading ends, before the returned task runs on the UI
        // thread.
        try (RepoContext4 env = ((ClientEnvironmentFactory) factory).createClientEnvironment(session.getRepoKey())) {
            changed = readChanges(session, env, target.getScope(), signal);
        }
        // with staged changes, only they are committed (the index)
        List<SelectionNode> staged = new ArrayList<>();
        for (SelectionNode file : changed) {
            if (file.getFlags().contains(EntryFlag.STAGED)) {
                staged.add(file);
            }
        }
        // With no staged file, every changed file is offered, untracked ones included.
        CommitContents contents = CommitContents.ofRepository(session, staged.isEmpty() ? changed : staged);
        return ui -> owner.finishCommit(session, contents, contents, false, requestedAuthor, new CommitOptions(), ui);
    }

    /** The changed files (`git status --porcelain`) of the repository below the path. */
    @NotNull
    static List<SelectionNode> readChanges(@NotNull GitFlowContext session, @NotNull RepoContext4 env, @NotNull Range scope, @NotNull CancelFlag cancel) throws GitException2 {
        List<SelectionNode> files = new ArrayList<>();
        for (Object item : new DiffStatusCommand(env.getRepoKey(), env).getStatus(false, false, cancel)) {
            String line = item.toString();
            // A porcelain line holds two status columns, a space and the path, so anything shorter
            // than 4 characters has no path.
            if (line.length() < 4) {
                continue;
            }
            String path = line.substring(3);
            int arrow = path.indexOf(" -> ");
            if (arrow >= 0) {
                // For a rename or copy, "R  old -> new" keeps only the new path.
                path = path.substring(arrow + 4);
            }
            if (path.startsWith("\"") && path.endsWith("\"")) {
                // A quoted path loses its surrounding quotes.
                path = path.substring(1, path.length() - 1);
            }
            Range range = Range.of(path);
            // A root scope takes every path; otherwise the path must lie within the scope.
            if (!scope.isRoot() && !scope.contains(range)) {
                continue;
            }
            char index = line.charAt(0);
            char worktree = line.charAt(1);
            Set<EntryFlag> flags = EnumSet.noneOf(EntryFlag.class);
            // The index column marks a staged change unless it is blank, '?' (untracked) or '!'
            // (ignored), and any non-blank worktree column marks an unstaged one. So "MM a.txt"
            // gets both flags and "?? a.txt" gets only UNSTAGED.
            if (index != ' ' && index != '?' && index != '!') {
                flags.add(EntryFlag.STAGED);
            }
            if (worktree != ' ') {
                flags.add(EntryFlag.UNSTAGED);
            }
            files.add(new SelectionNode(session, range, entryType(index), objectKind(index, worktree), flags, true));
        }
        return files;
    }

    @Nullable
    private static EntryType entryType(char code) {
        // Reads the index column: added or copied, removed, modified, renamed or type-changed, and
        // unmerged each have a type. Untracked and ignored give null, and a blank or any other
        // code gives FILE.
        switch (code) {
            case 'A':
            case 'C':
                return EntryType.ADDED;
            case 'D':
                return EntryType.REMOVED;
            case 'M':
            case 'R':
            case 'T':
                return EntryType.MODIFIED;
            case 'U':
                return EntryType.CONFLICTED;
            case '?':
            case '!':
                return null;
            default:
                return EntryType.FILE;
        }
    }

    @NotNull
    private static ObjectKind objectKind(char index, char worktree) {
        // Unmerged entries, and the both-added and both-deleted pairs, are conflicts; otherwise
        // the worktree column decides, so " D" is MISSING and "M " is UNMODIFIED.
        if (index == 'U' || worktree == 'U' || index == 'A' && worktree == 'A' || index == 'D' && worktree == 'D') {
            return ObjectKind.CONFLICTED;
        }
        switch (worktree) {
            case '?':
                return ObjectKind.UNTRACKED;
            case '!':
                return ObjectKind.IGNORED;
            case 'D':
                return ObjectKind.MISSING;
            case 'M':
            case 'T':
                return ObjectKind.MODIFIED;
            default:
                return ObjectKind.UNMODIFIED;
        }
    }
}
