package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The JIRA trackers of a repository's bugtraq configuration (the .gitbugtraq file, overridden by the repository's config):
 * per [bugtraq] or [bugtraq "name"] section with a JIRA url (".../browse/%BUGID%") the server (left) and its projects (right).
 */
public final class BugtraqConfig implements FileRoot, IssueTracker {
    private final List entries;

    private BugtraqConfig(@NotNull List entries) {
        this.entries = entries;
    }

    /** The repository's JIRA trackers; null without a context or without one. */
    @Nullable
    public static BugtraqConfig of(@Nullable GitFlowContext context) {
        if (context == null || context.getRepoKey() == null) {
            return null;
        }
        Config config = new Config();
        Path file = context.getRepoKey().getPath().resolve(".gitbugtraq");
        try {
            if (Files.isRegularFile(file)) {
                config.fromText(Files.readString(file));
            }
        }
        catch (IOException | ConfigInvalidException e) {
            // an unreadable .gitbugtraq is like none
        }
        ReadableConfig repo = context.getConfig();
        List<String> names = new ArrayList<>();
        names.add(null); // [bugtraq] itself
        names.addAll(config.getSubsections("bugtraq"));
        if (repo != null) {
            names.addAll(repo.getSubsections("bugtraq"));
        }
        List entries = new ArrayList();
        for (String name : new LinkedHashSet<>(names)) {
            String url = value(repo, config, name, "url");
            if (JiraUrl.fromBugtraqUrl(url) != null) {
                String projects = value(repo, config, name, "projects");
                for (String project : projects != null ? projects.split(",") : new String[] {null}) {
                    entries.add(new ResultEntry(url.substring(0, url.indexOf("/browse/%BUGID%") + 1), project));
                }
            }
        }
        return entries.isEmpty() ? null : new BugtraqConfig(entries);
    }

    @Nullable
    private static String value(@Nullable ReadableConfig repo, @NotNull Config file, @Nullable String name, @NotNull String key) {
        String value = repo != null ? repo.getString("bugtraq", name, key) : null;
        return value != null ? value : file.getString("bugtraq", name, key);
    }

    /** The issue keys of the trackers' projects in the message, each with the address of its page (first: key, second: URL). */
    @NotNull
    public List<ConfirmActionPair> findIssues(@NotNull String message) {
        List<ConfirmActionPair> issues = new ArrayList<>();
        for (Object item : entries) {
            ResultEntry entry = (ResultEntry) item;
            String project = entry.getRight() != null ? Pattern.quote(entry.getRight().trim()) : "[A-Z][A-Z0-9_]+";
            Matcher matcher = Pattern.compile("\\b" + project + "-\\d+\\b").matcher(message);
            while (matcher.find()) {
                String url = JiraUrl.fromBugtraqUrl(entry.getLeft() + "browse/%BUGID%").getBaseUrl() + "browse/" + matcher.group();
                issues.add(new ConfirmActionPair(matcher.group(), url));
            }
        }
        return issues;
    }

    @NotNull
    @Override
    public List getEntries() {
        return entries;
    }

    @NotNull
    @Override
    public String getName() {
        return "JIRA";
    }
}
