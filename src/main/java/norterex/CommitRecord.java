package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A commit as read from the repository: its id, message, parents, author and committer. */
public final class CommitRecord {
    @NotNull
    private final String name;
    @Nullable
    private final String summary;
    @NotNull
    private final String body;
    @NotNull
    private final List parents;
    @Nullable
    private final AuthorInfo author;
    @Nullable
    private final Credentials2 owner;
    @Nullable
    private final Credentials2 upstream;

    /** {@code owner}: who wrote the change (the author); {@code upstream}: who committed it. */
    public CommitRecord(@NotNull String name, @Nullable String summary, @NotNull String body, @NotNull List parents,
                        @Nullable AuthorInfo author, @Nullable Credentials2 owner, @Nullable Credentials2 upstream) {
        this.name = name;
        this.summary = summary;
        this.body = body;
        this.parents = Collections.unmodifiableList(new ArrayList(parents));
        this.author = author;
        this.owner = owner;
        this.upstream = upstream;
    }

    /** The record of a commit parsed by JGit (its body must have been parsed). */
    @NotNull
    public static CommitRecord of(@NotNull RevCommit commit) {
        List parents = new ArrayList();
        for (RevCommit parent : commit.getParents()) {
            parents.add(new CommitId(parent.getName()));
        }
        PersonIdent author = commit.getAuthorIdent();
        PersonIdent committer = commit.getCommitterIdent();
        return new CommitRecord(commit.getName(), commit.getShortMessage(), commit.getFullMessage(), parents,
                                new AuthorInfo(author.getName(), author.getEmailAddress()), toCredentials(author), toCredentials(committer));
    }

    @NotNull
    private static Credentials2 toCredentials(@NotNull PersonIdent ident) {
        return new Credentials2(ident.getName(), ident.getEmailAddress(), ident.getWhen(), ident.getTimeZone());
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getSummary() {
        return summary;
    }

    /** The full commit message. */
    @NotNull
    public String getBody() {
        return body;
    }

    /** The ids ({@link CommitId}) of the parents, first parent first. */
    @NotNull
    public List getParents() {
        return parents;
    }

    @Nullable
    public AuthorInfo getAuthor() {
        return author;
    }

    @Nullable
    public Credentials2 getOwner() {
        return owner;
    }

    @Nullable
    public Credentials2 getUpstream() {
        return upstream;
    }
}
