package norterex;

import org.jetbrains.annotations.NotNull;

/** A commit of a submodule as a compare shows it for the submodule's side: id, subject, author and time. */
public final class WorkingTreeEntry {
    private final @NotNull CommitId commitId;
    private final @NotNull String subject;
    private final @NotNull String author;
    private final long time;

    public WorkingTreeEntry(@NotNull CommitId commitId, @NotNull String subject, @NotNull String author, long time) {
        this.commitId = commitId;
        this.subject = subject;
        this.author = author;
        this.time = time;
    }

    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    public @NotNull String getSubject() {
        return subject;
    }

    public @NotNull String getAuthor() {
        return author;
    }

    /** Commit time in milliseconds. */
    public long getTime() {
        return time;
    }

    /** The text a compare shows for the submodule: "Subproject commit id", then author, date and subject. */
    @Override
    public String toString() {
        return "Subproject commit " + commitId.getHash() + "\n" + author + " " + new java.util.Date(time) + "\n\n" + subject + "\n";
    }
}
