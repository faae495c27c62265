package norterex;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A full git ref name ("refs/heads/main", "refs/remotes/origin/main", "refs/tags/v1", "HEAD"). */
public final class BranchName implements RefName {

    public static final String HEADS = "refs/heads/";
    public static final String REMOTES = "refs/remotes/";
    public static final String TAGS = "refs/tags/";

    public static final BranchName HEAD = new BranchName("HEAD");
    /** Stands for "no ref" in ref sets. */
    public static final BranchName NONE = new BranchName("(none)");
    /** Stands for "every ref" in push selections. */
    public static final BranchName ANY = new BranchName("*");
    /** Reserved slot of a ref list that holds no real ref. */
    public static final BranchName PLACEHOLDER = new BranchName("(placeholder)");

    /** Stands for the working tree where a revision is expected. */
    public static final BranchName WORKING_TREE = new BranchName("(working tree)");

    private final String fullName;

    public BranchName(@NotNull String fullName) {
        this.fullName = fullName;
    }

    /** A full ref name, or a short one that is taken as a local branch. */
    @NotNull
    public static BranchName of(@NotNull String name) {
        if (name.equals(HEAD.fullName)) {
            return HEAD;
        }
        return new BranchName(name.startsWith("refs/") ? name : HEADS + name);
    }

    @NotNull
    public static BranchName ofRemote(@NotNull String remote, @NotNull String name) {
        return new BranchName(REMOTES + remote + "/" + name);
    }

    @NotNull
    public static BranchName ofRemote(@NotNull RemoteName remote, @NotNull String name) {
        return ofRemote(remote.getName(), name);
    }

    /** A branch of the same kind (local, or of the same remote) as {@code branch}, named {@code name}. */
    @NotNull
    public static BranchName withName(@NotNull BranchName branch, @NotNull String name) {
        RemoteName remote = branch.getRemoteName();
        return remote != null ? ofRemote(remote, name) : of(name);
    }

    public static boolean isValid(@NotNull String fullName) {
        return Repository.isValidRefName(fullName);
    }

    /** Refs outside of branches and tags, like refs/notes/..., refs/stash or refs/original/.... */
    public static boolean isMetaRef(@NotNull BranchName ref) {
        return ref.fullName.startsWith("refs/") && !ref.isLocal() && !ref.isRemote() && !ref.isTag();
    }

    /** HEAD and a remote's HEAD, which name another ref rather than a commit. */
    public static boolean isSymbolic(@NotNull BranchName ref) {
        return ref.isHead() || ref.isRemote() && ref.fullName.endsWith("/HEAD");
    }

    /** The refs without duplicates, sorted by full name. */
    @NotNull
    public static java.util.List<BranchName> normalize(@NotNull java.util.Collection<?> refs) {
        java.util.TreeMap<String, BranchName> sorted = new java.util.TreeMap<>();
        for (Object ref : refs) {
            sorted.put(((BranchName) ref).fullName, (BranchName) ref);
        }
        return new java.util.ArrayList<>(sorted.values());
    }

    @NotNull
    public String getFullName() {
        return fullName;
    }

    /** The name without its "refs/heads/", "refs/remotes/" or "refs/tags/" prefix. */
    @Override
    @NotNull
    public String getName() {
        for (String prefix : new String[]{HEADS, REMOTES, TAGS}) {
            if (fullName.startsWith(prefix)) {
                return fullName.substring(prefix.length());
            }
        }
        return fullName;
    }

    public boolean isHead() {
        return this.equals(HEAD);
    }

    /** A ref that is no branch, tag or meta ref of its own: HEAD (a detached one, where a ref is expected) or a bare commit name. */
    public boolean isDetached() {
        return isHead() || !fullName.startsWith("refs/");
    }

    public boolean isLocal() {
        return fullName.startsWith(HEADS);
    }

    public boolean isRemote() {
        return fullName.startsWith(REMOTES);
    }

    /** Whether this is a remote-tracking ref; a remote's "HEAD" counts only when {@code includeHead}. */
    public boolean isRemote(boolean includeHead) {
        return isRemote() && (includeHead || !fullName.endsWith("/HEAD"));
    }

    /** A remote's "HEAD": it only names the remote's default branch, so ref lists and the graph leave it out. */
    public boolean isHidden() {
        return isRemote() && fullName.endsWith("/HEAD");
    }

    /** HEAD or a tag: refs that mark the commit they point at rather than a line of work containing it. */
    public boolean isSpecial() {
        return isHead() || isTag();
    }

    public boolean isTag() {
        return fullName.startsWith(TAGS);
    }

    /** Whether this is a branch that can be deleted: a local one or a remote-tracking one (a remote's "HEAD" only when {@code includeHead}). */
    public boolean isDeletable(boolean includeHead) {
        return isLocal() || isRemote(includeHead);
    }

    /** For a remote-tracking ref, the refspec that deletes the branch on its remote (":refs/heads/&lt;name&gt;"). */
    @NotNull
    public String getRefSpec() {
        RemoteName remote = getRemoteName();
        String name = remote != null ? getName().substring(remote.getName().length() + 1) : getName();
        return ":" + HEADS + name;
    }

    /** The remote of a remote-tracking ref, null for other refs. */
    @Nullable
    public RemoteName getRemoteName() {
        if (!isRemote()) {
            return null;
        }
        String rest = fullName.substring(REMOTES.length());
        int slash = rest.indexOf('/');
        return slash > 0 ? new RemoteName(rest.substring(0, slash)) : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BranchName && fullName.equals(((BranchName) o).fullName);
    }

    @Override
    public int hashCode() {
        return fullName.hashCode();
    }

    @Override
    public String toString() {
        return fullName;
    }
}
