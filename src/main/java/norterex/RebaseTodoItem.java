/*
 * Holds one row of the interactive rebase. RebaseExecutor.writeTodo writes the first commit as
 * pick and the rest as fixup. It adds an exec only when the message was changed. isEdit is always
 * false, so a row never adds an edit or break line.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the interactive rebase: one commit, or several squashed into the oldest of them, with the message the
 * result gets.
 */
final class RebaseTodoItem implements CommitExecutions {

    @NotNull
    private final List<CommitId> commits;
    @NotNull
    private final CommitId commitId;
    @NotNull
    private final String originalMessage;
    @NotNull
    private String message;

    /**
     * Original and current message start equal, so getExecs stays empty until setMessage changes
     * it.
     */
    RebaseTodoItem(@NotNull TodoEntry entry) {
        this.commits = Collections.singletonList(entry.commitId);
        this.commitId = entry.commitId;
        this.originalMessage = entry.message;
        this.message = entry.message;
    }

    /** Squashes the items (oldest first) into one that keeps the message of the first. */
    RebaseTodoItem(@NotNull List<RebaseTodoItem> items, @NotNull CommitId commitId) {
        List<CommitId> all = new ArrayList<>();
        for (RebaseTodoItem item : items) {
            all.addAll(item.commits);
        }
        this.commits = all;
        this.commitId = commitId;
        // items must be non-empty, or get(0) throws.
        this.originalMessage = items.get(0).originalMessage;
        this.message = items.get(0).message;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    public void setMessage(@NotNull String message) {
        this.message = message;
    }

    @NotNull
    @Override
    public List getCommits() {
        return Collections.unmodifiableList(commits);
    }

    @NotNull
    @Override
    public List getExecs() {
        // Compared with equals, so setting the original text back removes the exec.
        return message.equals(originalMessage) ? Collections.emptyList() : Collections.singletonList(new ReplaceMessageExec(message));
    }

    @Override
    public boolean isEdit() {
        return false;
    }

    @Override
    public String toString() {
        return commits + " " + message;
    }
}
