package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The commits a history simplification starts from (besides the root commits): they stay visible. */
final class CommitContext2 {
    @NotNull
    final Set commits;

    CommitContext2(@NotNull Set commits) {
        this.commits = commits;
    }
}
