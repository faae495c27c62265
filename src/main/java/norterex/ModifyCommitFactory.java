package norterex;

import org.jetbrains.annotations.NotNull;

/** Modify Commit: a rebase that stops at the selected commit, to amend it before Continue Rebase. */
public final class ModifyCommitFactory extends SplitCommitFactory {

    public ModifyCommitFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Modify Commit", false);
    }
}
