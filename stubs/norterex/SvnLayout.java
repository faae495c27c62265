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

    /** The branch of the first fetch mapping (git-svn's trunk), or null when the layout has none. */
    @Nullable
    public GitBranch getTrunkBranch() {
        for (String spec : fetch) {
            String[] parts = spec.split(":", 2);
            if (parts.length == 2) {
                return new GitBranch(parts[0], parts[1]);
            }
        }
        return null;
    }

    /** The branch at {@code branchUrl} of the remote at {@code remoteUrl}, or null when no mapping of the layout holds it. */
    @Nullable
    public GitBranch toBranch(@NotNull SvnUrl remoteUrl, @NotNull SvnUrl branchUrl) {
        if (!remoteUrl.contains(branchUrl)) {
            return null;
        }
        String path = branchUrl.toString().substring(remoteUrl.toString().length()).replaceAll("^/+", "");
        for (String spec : fetch) {
            String[] parts = spec.split(":", 2);
            if (parts.length == 2 && parts[0].equals(path)) {
                return new GitBranch(path, parts[1]);
            }
        }
        for (String spec : concat(branches, tags)) {
            String[] parts = spec.split(":", 2);
            int star = parts[0].indexOf('*');
            if (parts.length == 2 && star >= 0 && path.startsWith(parts[0].substring(0, star))
                    && path.endsWith(parts[0].substring(star + 1)) && path.length() > parts[0].length() - 1) {
                String name = path.substring(star, path.length() - (parts[0].length() - star - 1));
                if (!name.contains("/")) {
                    return new GitBranch(path, parts[1].replace("*", name));
                }
            }
        }
        return null;
    }

    /** Writes the layout's mappings as fetch/branches/tags keys of {@code section.name}. */
    public void write(@NotNull Config config, @NotNull String section, @NotNull String name) {
        config.setStringList(section, name, "fetch", java.util.Arrays.asList(fetch));
        config.setStringList(section, name, "branches", java.util.Arrays.asList(branches));
        config.setStringList(section, name, "tags", java.util.Arrays.asList(tags));
    }

    private static String[] concat(String[] a, String[] b) {
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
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
                return new LogEntry2(kind, name, refName, parts[0].replace("*", UrlEncoding.decode(name))); // the SVN path of a name git-svn escaped
            }
        }
        return null;
    }
}
