package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit messages offered in the commit dialog: the recently used ones of each repository (kept in the view
 * settings) and a pending message (e.g. of a commit that failed) to start with.
 */
public final class CommitMessages {

    private static final int MAX_RECENT = 20;
    private static final int MAX_LABEL = 60;
    private static final String SEPARATOR = "\u0000";

    @NotNull
    private final ViewSettings store;
    private final Map<RepoKey, String> pending = new HashMap<>();

    public CommitMessages(@NotNull ViewSettings store) {
        this.store = store;
    }

    /** The menu label of a message: its first line, shortened. */
    @NotNull
    public static String getLabel(@NotNull String message) {
        for (String line : message.split("\r?\n")) {
            String trimmed = line.trim();
            if (!trimmed.isEmpty()) {
                return trimmed.length() > MAX_LABEL ? trimmed.substring(0, MAX_LABEL - 1) + "\u2026" : trimmed;
            }
        }
        return "";
    }

    @Nullable
    public synchronized String getPendingMessage(@NotNull GitFlowContext session) {
        return pending.get(session.getRepoKey());
    }

    public synchronized void setPendingMessage(@NotNull GitFlowContext session, @NotNull String message) {
        pending.put(session.getRepoKey(), message);
    }

    /** The pending message was taken into the commit dialog. */
    public synchronized void consumePendingMessage(@NotNull GitFlowContext session, @NotNull String message) {
        pending.remove(session.getRepoKey(), message);
    }

    /** The recently committed messages of the repository, newest first. */
    @NotNull
    public synchronized List<String> getRecentMessages(@NotNull GitFlowContext session) {
        String stored = store.getString(key(session), null);
        return stored == null || stored.isEmpty() ? Collections.emptyList() : Arrays.asList(stored.split(SEPARATOR));
    }

    public synchronized void addRecentMessage(@NotNull GitFlowContext session, @NotNull String message) {
        String trimmed = message.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        List<String> messages = new ArrayList<>(getRecentMessages(session));
        messages.remove(trimmed);
        messages.add(0, trimmed.replace(SEPARATOR, ""));
        store.setString(key(session), String.join(SEPARATOR, messages.subList(0, Math.min(MAX_RECENT, messages.size()))));
    }

    @NotNull
    private static String key(@NotNull GitFlowContext session) {
        return "commit.recentMessages." + session.getRepoKey().getPath();
    }
}
