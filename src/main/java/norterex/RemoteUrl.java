package norterex;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A remote repository address as git takes it: `scheme://[user[:password]@]host[:port]/path`, `[user@]host:path` or a local path. */
public final class RemoteUrl {
    private static final Pattern SCP_LIKE = Pattern.compile("(?:([^@/]+)@)?([^:/]+):(?!//)(.*)");

    private final String scheme;
    private final String userInfo;
    private final String host;
    private final int port;
    private final String path;

    private RemoteUrl(@Nullable String scheme, @Nullable String userInfo, @Nullable String host, int port, @NotNull String path) {
        this.scheme = scheme;
        this.userInfo = userInfo;
        this.host = host;
        this.port = port;
        this.path = path;
    }

    @NotNull
    public static RemoteUrl parse(@NotNull String url) {
        String text = url.trim();
        if (text.contains("://")) {
            try {
                URI uri = new URI(text);
                return new RemoteUrl(uri.getScheme(), uri.getRawUserInfo(), uri.getHost(), uri.getPort(), uri.getRawPath() != null ? uri.getRawPath() : "");
            } catch (URISyntaxException e) {
                int schemeEnd = text.indexOf("://");
                return new RemoteUrl(text.substring(0, schemeEnd), null, null, -1, text.substring(schemeEnd + 3));
            }
        }
        Matcher matcher = SCP_LIKE.matcher(text);
        if (matcher.matches() && matcher.group(2).length() > 1) {
            return new RemoteUrl(null, matcher.group(1), matcher.group(2), -1, matcher.group(3));
        }
        return new RemoteUrl(null, null, null, -1, text);
    }

    @Nullable
    public String getHost() {
        return host;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    /** The last path segment without `.git`, e.g. `project` for `https://host/group/project.git`. */
    @NotNull
    public String getName() {
        String trimmed = path.replaceAll("[/\\\\]+$", "");
        String name = trimmed.substring(Math.max(trimmed.lastIndexOf('/'), trimmed.lastIndexOf('\\')) + 1);
        return name.endsWith(".git") ? name.substring(0, name.length() - 4) : name;
    }

    /** `[user@]host[:port]`, the user only when asked for; null for a local path. */
    @Nullable
    public String getAddress(boolean withUser) {
        if (host == null) {
            return null;
        }
        String user = withUser && userInfo != null ? userInfo.replaceFirst(":.*", "") + "@" : "";
        return user + host + (port >= 0 ? ":" + port : "");
    }

    /** The address; the user (and password) only when asked for. */
    @NotNull
    public String toUrlString(boolean withUserInfo) {
        String user = withUserInfo && userInfo != null ? userInfo + "@" : "";
        if (scheme != null) {
            return scheme + "://" + user + (host != null ? host : "") + (port >= 0 ? ":" + port : "") + path;
        }
        if (host != null) {
            return user + host + ":" + path;
        }
        return path;
    }

    /** The address to show: never with a password, with the user name only when asked for. */
    @NotNull
    public String toDisplayString(boolean withUser) {
        String user = userInfo;
        if (user != null && user.indexOf(':') >= 0) {
            user = user.substring(0, user.indexOf(':'));
        }
        String prefix = withUser && user != null ? user + "@" : "";
        if (scheme != null) {
            return scheme + "://" + prefix + (host != null ? host : "") + (port >= 0 ? ":" + port : "") + path;
        }
        return host != null ? prefix + host + ":" + path : path;
    }

    /**
     * The submodule URL {@code relative} ("./x", "../x") resolved against the remote URL {@code base} as git does: each "../"
     * drops the last path segment of {@code base}. Null when {@code base} has too few segments.
     */
    @Nullable
    public static RemoteUrl resolve(@NotNull String base, @NotNull String relative) {
        String url = base.trim().replaceAll("/+$", "");
        String rest = relative;
        char separator = '/';
        while (rest.startsWith("./") || rest.startsWith("../")) {
            if (rest.startsWith("./")) {
                rest = rest.substring(2);
                continue;
            }
            int cut = Math.max(url.lastIndexOf('/'), url.lastIndexOf(':'));
            if (cut <= 0 || url.charAt(cut - 1) == '/' || url.charAt(cut - 1) == ':') {
                return null;
            }
            separator = url.charAt(cut);
            url = url.substring(0, cut);
            rest = rest.substring(3);
        }
        return url.isEmpty() ? null : parse(url + separator + rest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteUrl && toUrlString(true).equals(((RemoteUrl) o).toUrlString(true));
    }

    @Override
    public int hashCode() {
        return Objects.hash(toUrlString(true));
    }

    @Override
    public String toString() {
        return toDisplayString(true);
    }
}
