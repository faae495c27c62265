package norterex;

import org.jetbrains.annotations.NotNull;

/** How `git reset` treats the index and working tree. */
public enum CheckoutMode {
    /** Only move the branch. */
    SOFT("soft"),
    /** Move the branch and reset the index. */
    MIXED("mixed"),
    /** Move the branch, reset index and working tree. */
    HARD("hard"),
    /** Like hard, but keep local changes that don't conflict. */
    MERGE("merge"),
    /** Like hard, but fail if local changes are in the way. */
    KEEP("keep");

    private final String flag;

    CheckoutMode(String flag) {
        this.flag = flag;
    }

    /** The option of `git reset`, without the leading dashes. */
    @NotNull
    public String getFlag() {
        return flag;
    }
}
