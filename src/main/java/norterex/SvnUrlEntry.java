/*
 * Adapts a named git-svn remote config to UrlEntry for remote pickers. getAddress parses the
 * config's url on each call, and toString shows the name followed by that url in parentheses.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** An SVN remote of a git-svn repository (`svn-remote.<id>`), as a remote to choose from. */
public final class SvnUrlEntry implements UrlEntry {
    private final @NotNull String name;
    private final @NotNull RemoteConfig config;
    private final boolean preferred;

    public SvnUrlEntry(@NotNull String name, @NotNull RemoteConfig config, boolean preferred) {
        this.name = name;
        this.config = config;
        this.preferred = preferred;
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    @Override
    public @NotNull RemoteUrl getAddress() {
        return RemoteUrl.parse(config.getUrl());
    }

    @Override
    public boolean isPreferred() {
        return preferred;
    }

    @Override
    public @NotNull RemoteConfig getConfig() {
        return config;
    }

    @Override
    public String toString() {
        return name + " (" + config.getUrl() + ")";
    }
}
