/*
 * Wraps an issue key so that issues compare, hash and print by that key alone; two objects with
 * the same key are equal, which lets sets such as the one in JiraResolver.findIssues drop repeats.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// a JIRA issue named in a commit message, e.g. "PRJ-12"
public final class JiraIssue {
    @NotNull
    private final String key;

    public JiraIssue(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JiraIssue && key.equals(((JiraIssue) o).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
