/*
 * Holds one detected rename or copy: old and new path, their object ids, a similarity score from 0
 * to 100 and whether JGit reported a copy rather than a rename.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RenameEntry {
    private final Range oldPath;
    /**
     * Percentage of content similarity as reported by the detector; 100 means identical content.
     */
    private final int score;
    private final boolean copy;
    @Nullable
    private final CommitId oldId;
    @NotNull
    private final Range newPath;
    @Nullable
    private final CommitId newId;

    /**
     * Ids may be null here, although RenameFinder2 always passes ids it has checked for null.
     */
    public RenameEntry(@NotNull final Range oldPath,
            @Nullable final CommitId oldId,
            @NotNull final Range newPath,
            @Nullable final CommitId newId,
            final int score,
            final boolean copy) {
        // Scores outside 0 to 100 are rejected before any field is set.
        Check.isTrue(0 <= score && score <= 100);

        this.oldPath = oldPath;
        this.oldId = oldId;
        this.newPath = newPath;
        this.newId = newId;
        this.score = score;
        this.copy = copy;
    }

    @Override
    public String toString() {
        // Shows only the old path, the score and the kind, for example "a.txt 87 (rename)".
        return oldPath + " " + score + " (" + (copy ? "copy" : "rename") + ")";
    }

    @NotNull
    public Range getOldPath() {
        return oldPath;
    }

    @Nullable
    public CommitId getOldId() {
        return oldId;
    }

    @NotNull
    public Range getNewPath() {
        return newPath;
    }

    @Nullable
    public CommitId getNewId() {
        return newId;
    }

    public int getScore() {
        return score;
    }

    public boolean isCopy() {
        return copy;
    }
}
