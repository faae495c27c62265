/*
 * Defines the fixed outcomes of a modification check as shared constants. OK allows the
 * modification; the other three refuse it and carry a message for the user.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The kind of allowed modification and potentially a reason why it is not
 * possible.
 *
 * Immutable.
 *
 */
public class ModifyStatus {

    public static final ModifyStatus OK = new ModifyStatus("ok", true, null);

    public static final ModifyStatus MERGE_OR_BELOW =
            new ModifyStatus("mergeCommitOrBelow", false, "Merge commits (or commits below) can't be modified.");

    public static final ModifyStatus NOT_MAIN_LINE =
            new ModifyStatus("notMainLine", false, "Not part of your head's primary-parent history");

    public static final ModifyStatus NOT_GIT_FLOW = new ModifyStatus("notGitFlowBranch", false,
            "At least one of the affected commits does not belong to your current Git-Flow branch.");

    private final String name;
    private final boolean allowed;
    private final String reason;

    /**
     * Being private, the constructor keeps these four constants as the only instances.
     */
    private ModifyStatus(@NotNull final String name, final boolean allowed, @Nullable final String reason) {
        this.name = name;
        this.allowed = allowed;
        this.reason = reason;
    }

    /**
     * Null only for OK, the one status that allows the modification.
     */
    @Nullable
    public String getReason() {
        return reason;
    }
}
