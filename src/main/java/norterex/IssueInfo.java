/*
 * Immutable value holding an issue's id, summary and description; IssueService builds one per
 * search result. Its toString gives the "id: summary" form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An issue of an issue tracker: its id (key), summary and description.
 */
public final class IssueInfo {
    private final String id;
    private final String summary;
    private final String description;

    public IssueInfo(@NotNull String id, @NotNull String summary, @NotNull String description) {
        this.id = id;
        this.summary = summary;
        this.description = description;
    }

    @NotNull
    public String getId() {
        return this.id;
    }

    @NotNull
    public String getSummary() {
        return this.summary;
    }

    @NotNull
    public String getDescription() {
        return this.description;
    }

    @Override
    public String toString() {
        // Same "id: summary" form that IssueService.formatIssues writes on each line; the
        // description is left out.
        return this.id + ": " + this.summary;
    }
}
