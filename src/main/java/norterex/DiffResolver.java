package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns an issue-tracker entry (URL and project key) into a reference to query, or into a note why it can't.
 */
final class DiffResolver {

    private DiffResolver() {
    }

    /** (reference, null), (null, note) or (null, null) if the entry is empty. */
    @NotNull
    static DiffPair resolve(@Nullable String url, @Nullable String project) {
        boolean noUrl = url == null || url.trim().isEmpty();
        boolean noProject = project == null || project.trim().isEmpty();
        if (noUrl && noProject) {
            return new DiffPair(null, null);
        }
        if (noUrl) {
            return new DiffPair(null, "No issue tracker URL is configured for project '" + project.trim() + "'.");
        }
        if (noProject) {
            return new DiffPair(null, "No project is configured for the issue tracker '" + url.trim() + "'.");
        }
        return new DiffPair(new IssueRef(url.trim(), project.trim()), null);
    }
}
