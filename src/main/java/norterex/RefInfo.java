/*
 * Models one configured remote; readAll builds all of them from a config. It keeps only
 * subsections that have a url and parses their fetch refspecs. equals uses name and url while
 * hashCode uses the name alone, which agrees because equal remotes share a name. getHost takes the
 * host from URI-style and scp-style addresses, and find looks a remote up by name in a list.
 */
package norterex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A remote as the git config defines it (remote.&lt;name&gt;.*). */
public final class RefInfo implements BranchHandle, UrlEntry {

    private final String name;
    private final String url;
    private final boolean isDefault;
    private final boolean excluded;
    private final List<RefSpec> refs;

    public RefInfo(@NotNull String name, @NotNull String url, boolean isDefault, boolean excluded) {
        this(name, url, isDefault, excluded, new ArrayList<>());
    }

    private RefInfo(@NotNull String name, @NotNull String url, boolean isDefault, boolean excluded, @NotNull List<RefSpec> refs) {
        this.name = name;
        this.url = url;
        this.isDefault = isDefault;
        this.excluded = excluded;
        this.refs = refs;
    }

    /**
     * The remotes of a repository's config. The default one is "origin", or the only remote when there is one;
     * remotes with remote.&lt;name&gt;.skipFetchAll are excluded from fetching all remotes.
     */
    @NotNull
    public static List<RefInfo> readAll(@NotNull ReadableConfig config) {
        Set<String> names = config.getSubsections("remote");
        List<RefInfo> remotes = new ArrayList<>();
        for (String remote : names) {
            String url = config.getString("remote", remote, "url");
            // A remote section without a url is skipped entirely, fetch specs included.
            if (url == null) {
                continue;
            }
            // A single remote is the default whatever its name; with remotes origin and upstream,
            // only origin is; with two remotes neither named origin, neither is.
            boolean isDefault = remote.equals("origin") || names.size() == 1;
            List<RefSpec> refs = new ArrayList<>();
            String[] fetch = config.getValues("remote", remote, "fetch");
            // A null from getValues becomes an empty array, so the loop simply does not run.
            for (String spec : fetch != null ? fetch : new String[0]) {
                refs.add(RefSpec.parse(spec));
            }
            remotes.add(new RefInfo(remote, url, isDefault, config.getBoolean("remote", remote, "skipFetchAll", false), refs));
        }
        return remotes;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public String getUrl() {
        return url;
    }

    @NotNull
    public String getDisplayName() {
        return name + " (" + url + ")";
    }

    /** The host of the remote's URL ("host" of "https://host/x" and of "user@host:x"), "" for local paths. */
    @NotNull
    public String getHost() {
        try {
            URI uri = new URI(url);
            if (uri.getHost() != null) {
                return uri.getHost();
            }
        }
        catch (URISyntaxException ignored) {
            // scp-like syntax below
        }
        int colon = url.indexOf(':');
        int slash = url.indexOf('/');
        // The colon must come before any slash, so "dir/x:y" is not taken as scp syntax; colon > 0
        // also rules out a leading colon.
        if (colon > 0 && (slash < 0 || colon < slash)) {
            String host = url.substring(0, colon);
            // Drops a user part: indexOf gives -1 without '@', so +1 keeps the whole string, while
            // "user@host" gives "host".
            return host.substring(host.indexOf('@') + 1);
        }
        return "";
    }

    @Override
    @NotNull
    public RemoteUrl getAddress() {
        return RemoteUrl.parse(url);
    }

    /** The default remote is the one to prefer when several could be meant. */
    @Override
    public boolean isPreferred() {
        return isDefault;
    }

    /** The remote's fetch refspecs (remote.&lt;name&gt;.fetch). */
    @NotNull
    public List<RefSpec> getRefs() {
        return refs;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isExcluded() {
        return excluded;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RefInfo && name.equals(((RefInfo) o).name) && url.equals(((RefInfo) o).url);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Linear search by exact, case-sensitive name; returns the first match, or null.
     */
    @Nullable
    static RefInfo find(@NotNull List<RefInfo> remotes, @NotNull String name) {
        for (RefInfo remote : remotes) {
            if (remote.name.equals(name)) {
                return remote;
            }
        }
        return null;
    }
}
