package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The Git-Flow role of a branch, shown next to it in the Branches view. */
public enum GitFlowLabel {
    DEVELOP("develop"), MASTER("master"), FEATURE("feature"), RELEASE("release"), HOTFIX("hotfix"), SUPPORT("support");

    private final String text;

    GitFlowLabel(@NotNull String text) {
        this.text = text;
    }

    @NotNull
    public String getText() {
        return text;
    }

    /** The role of {@code branch} (local or remote) under {@code config}; null when it has none or Git-Flow is not configured. */
    @Nullable
    public static GitFlowLabel of(@NotNull BranchName branch, @Nullable GitFlowConfig config) {
        if (config == null || !branch.isLocal() && !branch.isRemote(false)) {
            return null;
        }
        if (config.matchesDevelop(branch, true)) {
            return DEVELOP;
        }
        if (config.matchesMaster(branch, true)) {
            return MASTER;
        }
        if (config.isFeatureBranch(branch)) {
            return FEATURE;
        }
        if (config.isReleaseBranch(branch)) {
            return RELEASE;
        }
        if (config.isHotfixBranch(branch)) {
            return HOTFIX;
        }
        return config.isSupportBranch(branch) ? SUPPORT : null;
    }
}
