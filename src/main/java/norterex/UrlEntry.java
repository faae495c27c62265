package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A remote repository definition (a git remote or an SVN remote) with its URL. */
public interface UrlEntry {
    /** The remote's name (`origin`, the git-svn remote id). */
    @NotNull
    String getName();

    @NotNull
    RemoteUrl getAddress();

    /** Whether the remote is marked as the one to prefer when several could be meant. */
    boolean isPreferred();

    /** Whether this is a git remote, described by {@link #getRefInfo()}. */
    default boolean hasRefInfo() {
        return this instanceof RefInfo;
    }

    @NotNull
    default RefInfo getRefInfo() {
        return (RefInfo) this;
    }

    /** How the remote is configured; SVN remotes say their own. */
    @NotNull
    default RemoteConfig getConfig() {
        return RemoteConfig.of(getRefInfo());
    }
}
