/*
 * Bundles a commit's id, parent ids, author and committer names and emails, and full message. It
 * is built either from explicit values or, through of, from a parsed JGit RevCommit. getParents
 * hands out a read-only view of the stored list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The full details of a commit: parents, author, committer and message. */
public final class CommitDetails {
    private final CommitId id;
    private final List<CommitId> parents;
    private final String author;
    private final String authorEmail;
    private final String committer;
    private final String committerEmail;
    private final String message;

    public CommitDetails(@NotNull CommitId id, @NotNull List<CommitId> parents, @NotNull String author, @NotNull String authorEmail,
                         @NotNull String committer, @NotNull String committerEmail, @NotNull String message) {
        this.id = id;
        this.parents = parents;
        this.author = author;
        this.authorEmail = authorEmail;
        this.committer = committer;
        this.committerEmail = committerEmail;
        this.message = message;
    }

    @NotNull
    public static CommitDetails of(@NotNull RevCommit commit) {
        // Parents are kept in JGit's order, so the first parent of a merge stays first in the
        // list.
        List<CommitId> parents = new ArrayList<>();
        for (RevCommit parent : commit.getParents()) {
            // Only the parents' hex ids are taken; their own details are not read.
            parents.add(new CommitId(parent.getName()));
        }
        PersonIdent author = commit.getAuthorIdent();
        PersonIdent committer = commit.getCommitterIdent();
        // The message is the full text, subject and body together. The dates in the two idents are
        // not kept.
        return new CommitDetails(new CommitId(commit.getName()), parents, author.getName(), author.getEmailAddress(),
                                 committer.getName(), committer.getEmailAddress(), commit.getFullMessage());
    }

    /** Whether the text is there and matches. */
    public static boolean matches(@Nullable String text, @NotNull Predicate predicate) {
        // A null text never matches, so callers can test optional fields without a null check of
        // their own.
        return text != null && predicate.test(text);
    }

    @NotNull
    public CommitId getId() {
        return id;
    }

    @NotNull
    public List<CommitId> getParents() {
        // The view wraps the list given to the constructor rather than copying it, so it shows any
        // later changes made to that list.
        return Collections.unmodifiableList(parents);
    }

    @NotNull
    public String getAuthor() {
        return author;
    }

    @NotNull
    public String getAuthorEmail() {
        return authorEmail;
    }

    @NotNull
    public String getCommitter() {
        return committer;
    }

    @NotNull
    public String getCommitterEmail() {
        return committerEmail;
    }

    @NotNull
    public String getMessage() {
        return message;
    }
}
