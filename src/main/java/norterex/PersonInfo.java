package norterex;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A Mercurial changeset as `hg log` reports it: revision, node, parents, author, date and the refs on it. */
public final class PersonInfo {
    private final int number;
    @NotNull
    private final CommitId hash;
    @Nullable
    private final CommitId parent1;
    private final int parent1Index;
    @Nullable
    private final CommitId parent2;
    private final int parent2Index;
    @NotNull
    private final String author;
    @NotNull
    private final Date date;
    @NotNull
    private final List<RefEntry> refs;

    public PersonInfo(int number, @NotNull CommitId hash, @Nullable CommitId parent1, int parent1Index, @Nullable CommitId parent2,
                      int parent2Index, @NotNull String author, @NotNull Date date, @NotNull List<RefEntry> refs) {
        this.number = number;
        this.hash = hash;
        this.parent1 = parent1;
        this.parent1Index = parent1Index;
        this.parent2 = parent2;
        this.parent2Index = parent2Index;
        this.author = author;
        this.date = date;
        this.refs = Collections.unmodifiableList(refs);
    }

    /** The author ("Name <email>") of {@code info}, or null. */
    @Nullable
    public static String getName(@Nullable PersonInfo info) {
        return info != null ? info.author : null;
    }

    /** The revision number. */
    public int getNumber() {
        return number;
    }

    @NotNull
    public CommitId getHash() {
        return hash;
    }

    @Nullable
    public CommitId getParent1() {
        return parent1;
    }

    public int getParent1Index() {
        return parent1Index;
    }

    @Nullable
    public CommitId getParent2() {
        return parent2;
    }

    public int getParent2Index() {
        return parent2Index;
    }

    @NotNull
    public String getAuthor() {
        return author;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    @NotNull
    public List<RefEntry> getRefs() {
        return refs;
    }

    @Override
    public String toString() {
        return number + ":" + hash;
    }
}
