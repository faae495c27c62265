/*
 * Base for pull-request comments that fixes equality and hashing: equals and hashCode are final,
 * compare the five shared fields, and then defer to the subclass's isEqualTo and computeHash. The
 * static helpers give subclasses null-aware hashing and comparison for their own fields.
 */
package norterex;

import java.util.Date;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment of a pull request on a commit; subclasses add what they compare in {@link #isEqualTo} and {@link #computeHash}.
 */
public abstract class CommentBase {
    private final CommentKey key;
    private final CommitId commitId;
    private final Date date;
    private final String content;
    private final String link;

    protected CommentBase(@NotNull CommentKey key, @NotNull CommitId commitId, @NotNull Date date, @NotNull String content, @NotNull String link) {
        this.key = key;
        this.commitId = commitId;
        this.date = date;
        this.content = content;
        this.link = link;
    }

    protected static int hashOf(@NotNull Object value) {
        return value.hashCode();
    }

    /**
     * Null hashes to 0, matching Objects.equals, which treats two nulls as equal.
     */
    protected static int hashOfNullable(@Nullable Object value) {
        return value != null ? value.hashCode() : 0;
    }

    protected static boolean equalsOf(@Nullable Object first, @Nullable Object second) {
        return Objects.equals(first, second);
    }

    @NotNull
    public final CommentKey getKey() {
        return this.key;
    }

    @NotNull
    public final CommitId getCommitId() {
        return this.commitId;
    }

    @NotNull
    public final Date getDate() {
        return this.date;
    }

    @NotNull
    public final String getContent() {
        return this.content;
    }

    /** @return the address of the comment on the server */
    @NotNull
    public final String getLink() {
        return this.link;
    }

    protected abstract int computeHash();

    /** @param other a comment of the same class */
    protected abstract boolean isEqualTo(CommentBase other);

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Checking the exact runtime class before the cast guarantees that isEqualTo receives a
        // comment of its own class.
        if (o == null || o.getClass() != getClass()) {
            return false;
        }
        CommentBase other = (CommentBase) o;
        return this.key.equals(other.key) && this.commitId.equals(other.commitId) && this.date.equals(other.date)
               && this.content.equals(other.content) && this.link.equals(other.link) && isEqualTo(other);
    }

    @Override
    public final int hashCode() {
        // Equal comments must give equal hashes, so computeHash may use only fields that isEqualTo
        // compares; of the base fields, only the key enters the hash.
        return this.key.hashCode() ^ computeHash();
    }

    @Override
    public String toString() {
        return this.key + ": " + this.content;
    }
}
