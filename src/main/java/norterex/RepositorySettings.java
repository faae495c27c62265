package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The settings of the repository a commit message is written for, as far as the message menu shows them.
 */
public interface RepositorySettings {

    /** The repository's commit message template (commit.template), null if none. */
    @Nullable
    String getCommitTemplate();
}
