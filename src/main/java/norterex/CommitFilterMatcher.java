/*
 * Matches Log commits against a filter text across switchable columns. matches checks the author,
 * committer, message, id and ref columns in that order and returns at the first hit; the file and
 * content switches are only exposed to callers. The key bundles the text with every switch, so two
 * matchers with the same settings have equal keys. After invalidated is set, getKey returns a new
 * object on each call, which is never equal to an earlier key.
 */
package norterex;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/** The Log's text filter for the chosen columns; once invalidated its key equals no other, so the Log filters again. */
public final class CommitFilterMatcher implements FilterMatcher {
    private final LogGraphFilter filter;
    private final boolean matchRef;
    private final boolean matchAuthor;
    private final boolean matchContent;
    private final boolean matchCommitter;
    private final boolean matchFile;
    private final boolean matchMessage;
    private final boolean matchId;
    /**
     * A raw predicate that is applied to each string taken from a commit or ref.
     */
    private final Predicate test;
    private final List<Object> key;
    /**
     * Volatile, so a change made by one thread is seen by the next getKey on another.
     */
    volatile boolean invalidated;

    public CommitFilterMatcher(@NotNull LogGraphFilter filter, @NotNull String text, @NotNull FilterColumns columns, boolean matchRef,
                               boolean matchAuthor, boolean matchContent, boolean matchCommitter, boolean matchFile,
                               boolean matchMessage, boolean matchId, @NotNull Predicate test) {
        this.filter = filter;
        this.matchRef = matchRef;
        this.matchAuthor = matchAuthor;
        this.matchContent = matchContent;
        this.matchCommitter = matchCommitter;
        this.matchFile = matchFile;
        this.matchMessage = matchMessage;
        this.matchId = matchId;
        this.test = test;
        // List equality compares element by element: matchers built with "fix" and the same
        // switches give equal keys, while any changed switch does not.
        this.key = Arrays.asList(text, matchRef, matchAuthor, matchContent, matchCommitter, matchFile, matchMessage, matchId);
    }

    @NotNull
    @Override
    public Object getKey() {
        // A fresh object on every call, so no two calls after invalidation return equal keys.
        return invalidated ? new Object() : key;
    }

    @NotNull
    public Predicate getTest() {
        return test;
    }

    public boolean isMatchFile() {
        return matchFile;
    }

    public boolean isMatchContent() {
        return matchContent;
    }

    /** Whether a commit with these details and ref names matches in the author, committer, message, id or ref column. */
    @SuppressWarnings("unchecked")
    public boolean matches(@NotNull CommitDetails details, @NotNull Collection<String> refNames) {
        if (matchAuthor && (CommitDetails.matches(details.getAuthor(), test) || CommitDetails.matches(details.getAuthorEmail(), test))) {
            return true;
        }
        if (matchCommitter && (CommitDetails.matches(details.getCommitter(), test) || CommitDetails.matches(details.getCommitterEmail(), test))) {
            return true;
        }
        if (matchMessage && CommitDetails.matches(details.getMessage(), test)) {
            return true;
        }
        // The id column matches either the hash text or a Subversion revision read from the
        // message.
        if (matchId && (test.test(details.getId().getHash()) || matchesSvnRevision(details.getMessage()))) {
            return true;
        }
        if (matchRef) {
            for (String ref : refNames) {
                if (test.test(ref)) return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean matchesSvnRevision(@NotNull String message) {
        try {
            final long revision = filter.nameIndex.parse(message).getRevision();
            // A parsed revision of 1234 is tested as both "1234" and "r1234".
            return test.test(String.valueOf(revision)) || test.test("r" + revision);
        } catch (ValueFormatException e) {
            // A message with no revision that can be parsed counts as no match.
            return false;
        }
    }
}
