// Stands in for the svngitkit SVN submodule builder: an SvnSubmodule made from scratch or from an existing entry.
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SvnSubmoduleBuilder {
    private String name;
    private String path;
    private String url;
    private SvnUrl svnUrl;
    private SvnLayout layout;
    private GitBranch branch;
    private long revision = -1;
    private SvnTracking tracking;

    private SvnSubmoduleBuilder() {
    }

    @NotNull
    public static SvnSubmoduleBuilder create() {
        return new SvnSubmoduleBuilder();
    }

    @NotNull
    public static SvnSubmoduleBuilder from(@NotNull SvnSubmodule entry) {
        SvnSubmoduleBuilder builder = new SvnSubmoduleBuilder();
        builder.name = entry.name;
        builder.path = entry.path;
        builder.url = entry.url;
        builder.svnUrl = entry.svnUrl;
        builder.layout = entry.layout;
        builder.branch = entry.branch;
        builder.revision = entry.revision;
        builder.tracking = entry.tracking;
        return builder;
    }

    public void setName(@NotNull String name) {
        this.name = name;
    }

    public void setPath(@NotNull String path) {
        this.path = path;
    }

    public void setUrl(@NotNull String url) {
        this.url = url;
    }

    public void setSvnUrl(@NotNull SvnUrl svnUrl) {
        this.svnUrl = svnUrl;
    }

    public void setLayout(@Nullable SvnLayout layout) {
        this.layout = layout;
    }

    public void setBranch(@Nullable GitBranch branch) {
        this.branch = branch;
    }

    public void setRevision(long revision) {
        this.revision = revision;
    }

    public void setTracking(@Nullable SvnTracking tracking) {
        this.tracking = tracking;
    }

    /** The entry; its name defaults to its path and its path to its name. */
    @NotNull
    public SvnSubmodule build() {
        String n = name != null ? name : path;
        String p = path != null ? path : name;
        if (n == null) {
            throw new IllegalStateException("An svn submodule needs a name or a path");
        }
        return new SvnSubmodule(n, p, url, svnUrl, layout, branch, revision, tracking);
    }
}
