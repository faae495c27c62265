package norterex;

import org.jetbrains.annotations.NotNull;

/** The GitLab account a merge request is created with. */
final class MergeSession {
    @NotNull
    final ConnectionSettings settings;

    MergeSession(@NotNull ConnectionSettings settings) {
        this.settings = settings;
    }
}
