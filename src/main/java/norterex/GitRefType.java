/*
 * Defines named ref categories, each with a display title, a URI-like key and a flag that marks
 * the stash category. The fixed instances cover commits, the flow feature, hotfix, release and
 * support groups, local branches, local tags, recyclable commits, meta refs, other refs and
 * stashes. create builds further instances. Identity rests on the URI alone: equals, hashCode and
 * toString all use it, so two instances with the same URI but different titles are equal.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class GitRefType implements LogAnchor {

    public final static GitRefType COMMITS = new GitRefType("Commits", "commits://", false);

    public final static GitRefType FEATURES = new GitRefType("Features", "flow-features://", false);
    public final static GitRefType HOTFIXES = new GitRefType("Hotfixes", "flow-hotfixes://", false);
    public final static GitRefType RELEASES = new GitRefType("Releases", "flow-releases://", false);
    public final static GitRefType SUPPORTS = new GitRefType("Supports", "flow-supports://", false);

    public final static GitRefType LOCAL_BRANCHES = new GitRefType("Local Branches", "local-branches://", false);
    public final static GitRefType RECYCLABLE_COMMITS = new GitRefType("Recyclable Commits", "lost-heads://", false);
    public final static GitRefType META_REFS = new GitRefType("Meta Refs", "meta-refs://", false);
    public final static GitRefType OTHER_REFS = new GitRefType("Other Refs", "others://", false);
    /**
     * STASHES is the only predefined category whose stash flag is true.
     */
    public final static GitRefType STASHES = new GitRefType("Stashes", "stashes://", true);
    public final static GitRefType LOCAL_TAGS = new GitRefType("Local Tags", "local-tags://", false);

    public static GitRefType create(@NotNull String title, @NotNull String uri, boolean stash) {
        return new GitRefType(title, uri, stash);
    }

    private final String title;
    private final String uri;
    private final boolean stash;

    private GitRefType(@NotNull String title, @NotNull String uri, boolean stash) {
        this.title = title;
        this.uri = uri;
        this.stash = stash;
    }


    @Override
    public String getName() {
        return title;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public final String toString() {
        return getUri();
    }

    /**
     * Hashes only the uri, which keeps it consistent with equals.
     */
    public final int hashCode() {
        return uri.hashCode();
    }

    public final boolean equals(final Object obj) {
        // The exact class comparison means an instance of a subclass never equals a plain
        // GitRefType, even when both have the same URI.
        if (obj != null && obj.getClass() == getClass()) {
            final GitRefType git = (GitRefType)obj;
            return Objects.equals(uri, git.uri);
        }
        return false;
    }

    public boolean isStash() {
        return stash;
    }

}
