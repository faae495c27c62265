// Stands in for the svngitkit layout: trunk, branches and tags of an svn-remote as git-svn's config maps them to refs.
package norterex;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnLayout {
    private final String[] fetch;
    private final String[] branches;
    private final String[] tags;
    private final boolean gitSvnDialect;

    public SvnLayout(@NotNull String[] fetch, @NotNull String[] branches, @NotNull String[] tags, boolean gitSvnDialect) {
        this.fetch = fetch;
        this.branches = branches;
        this.tags = tags;
        this.gitSvnDialect = gitSvnDialect;
    }

    @NotNull
    public static SvnLayout read(@NotNull Config config, @NotNull String remote, boolean gitSvnDialect) {
        return new SvnLayout(config.getStringList("svn-remote", remote, "fetch"),
                config.getStringList("svn-remote", remote, "branches"),
                config.getStringList("svn-remote", remote, "tags"), gitSvnDialect);
    }

    /** Whether the layout is written in git-svn's own config keys (and metadata). */
    public boolean isGitSvnDialect() {
        return gitSvnDialect;
    }

    /** The SVN branch held by {@code refName}, or null when no mapping of the layout produces that ref. */
    @Nullable
    public LogEntry2 toEntry(@NotNull String refName) {
        for (String spec : fetch) {
            String[] parts = spec.split(":", 2);
            if (parts.length == 2 && parts[1].equals(refName)) {
                return new LogEntry2(LogEntry2.Kind.TRUNK, "trunk", refName, parts[0]);
            }
        }
        LogEntry2 tag = match(tags, refName, LogEntry2.Kind.TAG);
        return tag != null ? tag : match(branches, refName, LogEntry2.Kind.BRANCH);
    }

    /** The SVN path under which new branches ({@code tag} false) or tags are made, e.g. "branches". */
    @Nullable
    public String getBaseDir(boolean tag) {
        String[] specs = tag ? tags : branches;
        if (specs.length == 0) {
            return null;
        }
        String path = specs[0].split(":", 2)[0];
        int star = path.indexOf('*');
        return star < 0 ? path : path.substring(0, star).replaceAll("/+$", "");
    }

    @Nullable
    private LogEntry2 match(String[] specs, String refName, LogEntry2.Kind kind) {
        for (String spec : specs) {
            String[] parts = spec.split(":", 2);
            if (parts.length != 2) {
                continue;
            }
            int star = parts[1].indexOf('*');
            if (star < 0) {
                continue;
            }
            String prefix = parts[1].substring(0, star);
            String suffix = parts[1].substring(star + 1);
            if (refName.startsWith(prefix) && refName.endsWith(suffix) && refName.length() > prefix.length() + suffix.length()) {
                String name = refName.substring(prefix.length(), refName.length() - suffix.length());
                if (name.contains("/") || name.equals("trunk") && kind == LogEntry2.Kind.BRANCH) {
                    continue;
                }
                return new LogEntry2(kind, name, refName, parts[0].replace("*", name));
            }
        }
        return null;
    }
}
