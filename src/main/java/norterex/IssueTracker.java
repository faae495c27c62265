package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The issue tracker (e.g. JIRA) configured for a repository, from which commit messages can reference issues.
 */
public interface IssueTracker {
    @NotNull
    String getName();
}
