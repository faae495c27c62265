/*
 * Gathers three groups of start commits, then for each group the caller asks for runs its own
 * RevWalk that starts at that group and marks the other two uninteresting, so each result list
 * gets only commits reachable from that group alone. isAhead builds on collect for the second
 * group, and getRecord reads one commit into a CommitRecord. Cancellation throws AuthException and
 * read failures surface as UncheckedIOException.
 */
package norterex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.errors.IncorrectObjectTypeException;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Compares up to three groups of commits: which commits are reachable from one group only (ahead/behind counts). */
public final class CommitWalker {
    private final Repository repository;
    /**
     * Groups filled by addFirst, addSecond and addThird; each walk reads all three, so every add
     * must come before collect.
     */
    private final List<CommitId> first = new ArrayList<>();
    private final List<CommitId> second = new ArrayList<>();
    private final List<CommitId> third = new ArrayList<>();

    private CommitWalker(@NotNull Repository repository) {
        this.repository = repository;
    }

    @NotNull
    public static CommitWalker of(@NotNull Provider provider) {
        return new CommitWalker(provider.getRepository());
    }

    @NotNull
    public static CommitWalker ofConfig(@NotNull RepoConfig config) {
        return new CommitWalker(config.getRepository());
    }

    public void addFirst(@NotNull CommitId commitId) {
        first.add(commitId);
    }

    public void addSecond(@NotNull CommitId commitId) {
        second.add(commitId);
    }

    public void addThird(@NotNull CommitId commitId) {
        third.add(commitId);
    }

    /**
     * Adds to each list (when given) the ids of the commits reachable from its group only, not from the other two;
     * returns the number of commits walked.
     */
    public int collect(@Nullable List firstOnly, @Nullable List secondOnly, @Nullable List thirdOnly,
                       @NotNull CancelFlag cancelFlag) throws AuthException {
        // Sums the walk sizes: if firstOnly gets 2 commits and thirdOnly 3, with secondOnly null,
        // the result is 5. Each group gets a fresh walk so one group's marks don't carry into the
        // next.
        int count = 0;
        if (firstOnly != null) {
            count += walk(first, second, third, firstOnly, cancelFlag);
        }
        if (secondOnly != null) {
            count += walk(second, first, third, secondOnly, cancelFlag);
        }
        if (thirdOnly != null) {
            count += walk(third, first, second, thirdOnly, cancelFlag);
        }
        return count;
    }

    /** Whether the second commits have commits that the first ones don't have. */
    public boolean isAhead(@NotNull CancelFlag cancelFlag) throws AuthException {
        List<CommitId> ahead = new ArrayList<>();
        // Second-group commits are compared against both the first and the third group, so commits
        // reachable from the third also hide second-group ones.
        collect(null, ahead, null, cancelFlag);
        return !ahead.isEmpty();
    }

    /** The commit's record, read from the repository; null if the repository does not have it. */
    @Nullable
    public CommitRecord getRecord(@NotNull CommitId commitId) {
        try (RevWalk walk = new RevWalk(repository)) {
            return CommitRecord.of(walk.parseCommit(ObjectId.fromString(commitId.getHash())));
        } catch (MissingObjectException | IncorrectObjectTypeException e) {
            return null;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private int walk(@NotNull List<CommitId> starts, @NotNull List<CommitId> others1, @NotNull List<CommitId> others2,
                     @NotNull List result, @NotNull CancelFlag cancelFlag) throws AuthException {
        // An empty start group walks nothing and adds nothing, even when the other groups are not
        // empty.
        if (starts.isEmpty()) {
            return 0;
        }
        try (RevWalk walk = new RevWalk(repository)) {
            for (CommitId id : starts) {
                walk.markStart(walk.parseCommit(ObjectId.fromString(id.getHash())));
            }
            // Marking a commit uninteresting hides it and every ancestor, which leaves only the
            // commits unique to the start group.
            for (CommitId id : others1) {
                walk.markUninteresting(walk.parseCommit(ObjectId.fromString(id.getHash())));
            }
            for (CommitId id : others2) {
                walk.markUninteresting(walk.parseCommit(ObjectId.fromString(id.getHash())));
            }
            int count = 0;
            for (RevCommit commit : walk) {
                // Cancellation is checked once per commit yielded, before that commit is added.
                if (cancelFlag.isCancelled()) {
                    throw new AuthException();
                }
                result.add(new CommitId(commit.name()));
                count++;
            }
            return count;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
