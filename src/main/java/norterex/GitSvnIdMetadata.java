/*
 * Embeds and reads a git-svn-id tag in commit messages that records a RecordEntry as its root URL
 * plus a configured subpath, '@', the revision, a space and the entry path. embed formats through
 * formatLocation, and parse reverses that through parseLocation, stripping the subpath off the URL
 * again.
 */
package norterex;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNEncodingUtil;

public class GitSvnIdMetadata implements MetadataFormat {
    private final String path;

    @NotNull
    public static MetadataTag metadataTag() {
        return new MetadataTag("git-svn-id");
    }

    /**
     * With an empty subpath, parsing leaves the URL as found, since every string ends with the
     * empty string.
     */
    public GitSvnIdMetadata() {
        this("");
    }

    public GitSvnIdMetadata(@NotNull String path) {
        this.path = path;
    }

    @Override
    @NotNull
    public String embed(String message, @NotNull RecordEntry entry) {
        String embedded = metadataTag().embed(message, formatLocation(entry));
        return embedded;
    }

    @Override
    @NotNull
    public RecordEntry parse(@NotNull String message) throws ValueFormatException {
        String value = metadataTag().find(message);
        if (value == null) throw new ValueFormatException("Cannot parse metadata of the message: " + message);
        return parseLocation(value);
    }

    @Override
    @NotNull
    public String extract(@NotNull String message) {
        String metadata = metadataTag().extract(message);
        return metadata;
    }

    @NotNull
    private String formatLocation(@NotNull RecordEntry entry) {
        try {
            String path = entry.getRoot().append(this.path, false).toString();
            String location = path + "@" + entry.getRevision() + " " + entry.getPath();
            return location;
        }
        catch (ValueFormatException e) {
            String path = entry.getRoot().toString() + "/" + this.path;
            String location = path + "@" + entry.getRevision() + " " + entry.getPath();
            return location;
        }
    }

    @NotNull
    @SneakyThrows
    private RecordEntry parseLocation(@NotNull String s) {
        int a = s.indexOf('@');
        // The space is searched only after the '@', so the entry path may contain spaces and runs
        // from b + 1 to the end, e.g. R/trunk@42 a b gives revision 42 and path "a b".
        int b = s.indexOf(' ', a);
        if (a == -1 || b == -1) {
            throw new ValueFormatException("Cannot parse log message");
        }
        SVNURL svnurl;
        long revision;
        String path;
        try {
            String url = s.substring(0, a);
            // The subpath is matched in URI-encoded form because the stored URL is encoded, and
            // removing it recovers the root that was formatted.
            String subpath = SVNEncodingUtil.uriEncode(this.path);
            if (url.endsWith(subpath)) {
                url = url.substring(0, url.length() - subpath.length());
            }
            svnurl = SVNURL.parseURIEncoded(url);
        }
        catch (SVNException e) {
            throw new ValueFormatException("Cannot parse url in the log message", e);
        }
        try {
            revision = Long.parseLong(s.substring(a + 1, b));
        }
        catch (NumberFormatException e) {
            throw new ValueFormatException("Cannot parse revision number in the log message", e);
        }
        path = s.substring(b + 1);
        return new RecordEntry(PathUtil.fromUrl(svnurl), revision, path);
    }
}
