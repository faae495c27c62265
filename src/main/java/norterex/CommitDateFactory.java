package norterex;

import org.jetbrains.annotations.NotNull;

/** Set Committer Date: the selected commits get the entered committer date. */
public final class CommitDateFactory extends DatesFactory {

    public CommitDateFactory(@NotNull RepoEnvironment environment) {
        super(environment, "Set Committer Date...", false, true);
    }
}
