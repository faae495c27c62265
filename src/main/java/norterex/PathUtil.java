package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;

/** An SVN location: a repository URL ("svn://host/repo/trunk") or a path inside the repository ("/trunk"), without trailing '/'. */
public final class PathUtil {
    private final String value;

    private PathUtil(@NotNull String value) {
        this.value = value;
    }

    @NotNull
    public static PathUtil of(@NotNull String url) {
        return normalize(url);
    }

    @NotNull
    public static PathUtil parse(@NotNull String url) {
        return normalize(url);
    }

    @NotNull
    public static PathUtil fromUrl(@NotNull SVNURL url) {
        return normalize(url.toString());
    }

    /** The repository path {@code path} ("branches/x" or "/branches/x") as "/branches/x". */
    @NotNull
    public static PathUtil fromRelativePath(@NotNull String path) {
        return normalize("/" + path);
    }

    /** Drops trailing '/' and turns "\" and repeated '/' of the path part into single '/'. */
    @NotNull
    public static PathUtil normalize(@NotNull String url) {
        String s = url.trim().replace('\\', '/');
        int start = s.indexOf("://");
        start = start < 0 ? 0 : s.indexOf('/', start + 3) < 0 ? s.length() : s.indexOf('/', start + 3);
        String path = s.substring(start).replaceAll("/{2,}", "/");
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return new PathUtil(s.substring(0, start) + path);
    }

    /** This location with {@code path} added below it; {@code encoded} tells whether the path is URI-encoded already. */
    @NotNull
    public PathUtil append(@NotNull String path, boolean encoded) throws ValueFormatException {
        if (path.isEmpty()) {
            return this;
        }
        PathUtil result = normalize(value + "/" + (encoded ? path : SVNEncodingUtil.uriEncode(path)));
        if (result.value.contains("://")) {
            try {
                SVNURL.parseURIEncoded(result.value);
            }
            catch (SVNException e) {
                throw new ValueFormatException("Invalid SVN URL: " + result.value, e);
            }
        }
        return result;
    }

    /** The path part of the URL ("/repo/trunk" of "svn://host/repo/trunk"); for a repository path, the path itself. */
    @NotNull
    public String getPrefix() {
        int scheme = value.indexOf("://");
        if (scheme < 0) {
            return value;
        }
        int slash = value.indexOf('/', scheme + 3);
        return slash < 0 ? "/" : value.substring(slash);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PathUtil && value.equals(((PathUtil) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
