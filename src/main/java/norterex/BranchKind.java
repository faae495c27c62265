package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Where a ref goes in the Log's Branches sidebar. */
public enum BranchKind {
    PRIMARY, FEATURE, HOTFIX, RELEASE, SUPPORT, LOCAL, TAG, META, OTHER, REMOTE;

    /**
     * The kind of {@code ref} and, for a remote-tracking branch, its remote; null for HEAD, which the sidebar shows on its own.
     * Git-Flow kinds are used only when {@code settings} groups by Git-Flow and a Git-Flow configuration is given.
     */
    @Nullable
    public static ConfirmActionPair classify(@NotNull BranchName ref, @NotNull BranchKindSettings settings, @Nullable GitFlowConfig gitFlow, @NotNull RepoRefs refs) {
        if (ref.isHead()) {
            return null;
        }
        if (ref.isRemote()) {
            return new ConfirmActionPair(REMOTE, ref.getRemoteName());
        }
        if (ref.isTag()) {
            return new ConfirmActionPair(TAG, null);
        }
        if (!ref.isLocal()) {
            return new ConfirmActionPair(BranchName.isMetaRef(ref) ? META : OTHER, null);
        }
        if (gitFlow == null || !settings.isGroupByGitFlow()) {
            return new ConfirmActionPair(LOCAL, null);
        }
        BranchKind kind;
        if (gitFlow.matchesDevelop(ref, false) || gitFlow.matchesMaster(ref, false)) {
            kind = PRIMARY;
        } else if (gitFlow.isFeatureBranch(ref)) {
            kind = FEATURE;
        } else if (gitFlow.isHotfixBranch(ref)) {
            kind = HOTFIX;
        } else if (gitFlow.isReleaseBranch(ref)) {
            kind = RELEASE;
        } else if (gitFlow.isSupportBranch(ref)) {
            kind = SUPPORT;
        } else {
            kind = LOCAL;
        }
        return new ConfirmActionPair(kind, null);
    }
}
