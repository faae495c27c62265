/*
 * Holds one Mercurial changeset as parsed from hg log output that was written with the style file
 * getTemplate extracts. read consumes one record from a LineReader after its commit line, in a
 * fixed field order, and builds an immutable instance. Parents whose revision index is negative
 * are stored as null. getName is a null-tolerant shortcut to the author.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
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
        // A read-only view over the given list; read hands over a list it created itself, so
        // nothing else can change it.
        this.refs = Collections.unmodifiableList(refs);
    }

    /**
     * Extracted on first use by getTemplate and reused after that; access goes through the
     * synchronized getter, so concurrent first calls extract the resource once.
     */
    private static Path template;

    /** The hg style file (hgext/log.style) that prints the records {@link #read} reads. */
    @NotNull
    public static synchronized Path getTemplate() {
        if (template == null) {
            template = CommandRunner.extractResource("/hgext/log.style", ".style");
        }
        return template;
    }

    /**
     * Reads one commit record after its "commit" line: revision, node, both parents (revision and node, -1 for none),
     * author, date ("seconds offset") and the refs ("branch|tag|bookmark name" lines up to ".").
     */
    @NotNull
    public static PersonInfo read(@NotNull LineReader reader) throws IOException {
        int number = reader.readInt();
        CommitId hash = Check.notNull(reader.readCommitId());
        int parent1Index = reader.readInt();
        CommitId parent1 = reader.readCommitId();
        int parent2Index = reader.readInt();
        CommitId parent2 = reader.readCommitId();
        String author = reader.readString();
        // The date field is split at single spaces and only its first part, the seconds, is used;
        // a null field becomes the text "null", which fails to parse and ends as an IOException.
        String[] date = String.valueOf(reader.readString()).trim().split(" ");
        Date time;
        try {
            // Seconds become milliseconds: "12 0" gives 12000 ms.
            time = new Date(Long.parseLong(date[0]) * 1000);
        } catch (NumberFormatException ex) {
            throw new IOException("Unexpected date '" + date[0] + "'.");
        }
        List<RefEntry> refs = new ArrayList<>();
        // Ref lines run up to a line holding a single "."; a null line means the stream ended
        // inside the record.
        for (String line = reader.readLine(); !".".equals(line); line = reader.readLine()) {
            if (line == null) {
                throw new IOException("Unexpected end of commit record " + hash + ".");
            }
            int space = line.indexOf(' ');
            // Without a space indexOf gives -1, so the kind is empty and the name is the whole
            // line: "v1" becomes a tag_global named "v1".
            String kind = line.substring(0, Math.max(space, 0));
            String name = line.substring(space + 1);
            // Only "branch" and "bookmark" are matched; "tag" and every other kind map to
            // tag_global.
            RefType type = "branch".equals(kind) ? RefType.branch : "bookmark".equals(kind) ? RefType.bookmark : RefType.tag_global;
            refs.add(new RefEntry(new BranchName(name), hash, type));
        }
        // A parent node is kept only when its revision is 0 or more, so a root's -1 parents become
        // null; a missing author becomes an empty string.
        return new PersonInfo(number, hash, parent1Index >= 0 ? parent1 : null, parent1Index, parent2Index >= 0 ? parent2 : null,
                              parent2Index, author != null ? author : "", time, refs);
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
