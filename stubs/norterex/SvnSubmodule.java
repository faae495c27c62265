// Stands in for the svngitkit SVN submodule entry (one [submodule] section of .gitsvnextmodules).
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnSubmodule {
    final String name;
    final String path;
    final String url;
    final SvnUrl svnUrl;
    final SvnLayout layout;
    final GitBranch branch;
    final long revision;
    final SvnTracking tracking;

    SvnSubmodule(@NotNull String name, @NotNull String path, @Nullable String url, @Nullable SvnUrl svnUrl, @Nullable SvnLayout layout,
                 @Nullable GitBranch branch, long revision, @Nullable SvnTracking tracking) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.svnUrl = svnUrl;
        this.layout = layout;
        this.branch = branch;
        this.revision = revision;
        this.tracking = tracking;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    /** The SVN URL of the repository the submodule is cloned from. */
    @Nullable
    public SvnUrl getSvnUrl() {
        return svnUrl != null ? svnUrl : url != null ? SvnUrl.parse(url) : null;
    }

    @Nullable
    public GitBranch getBranch() {
        return branch;
    }

    public long getRevision() {
        return revision;
    }

    @Nullable
    public SvnTracking getTracking() {
        return tracking;
    }

    @Override
    public String toString() {
        return name + " (" + path + ")";
    }
}
