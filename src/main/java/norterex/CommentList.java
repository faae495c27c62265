package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/** The review comments of a text, by the offset they are at (ascending). */
public final class CommentList {
    private final int[] offsets;

    public CommentList(@NotNull int[] offsets) {
        this.offsets = offsets.clone();
        Arrays.sort(this.offsets);
    }

    public boolean hasComments() {
        return offsets.length > 0;
    }

    /** The index of the first comment after the caret (direction >= 0) or the last one before it (direction < 0); -1 if none. */
    public int findNext(int caret, int direction) {
        if (direction >= 0) {
            for (int i = 0; i < offsets.length; i++) {
                if (offsets[i] > caret) {
                    return i;
                }
            }
        }
        else {
            for (int i = offsets.length - 1; i >= 0; i--) {
                if (offsets[i] < caret) {
                    return i;
                }
            }
        }
        return -1;
    }
}
