/*
 * Holds the resolved target of an SSH connection after the SSH config has been applied, with
 * getters and a user@host:port string for logs.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// where an SSH connection goes, after ~/.ssh/config: user, host name, port and the identity files to offer
public final class ConnectionInfo {

    private final String user;
    private final String host;
    private final int port;
    private final List<Path> identityFiles;

    public ConnectionInfo(@NotNull String user, @NotNull String host, int port, @NotNull List<Path> identityFiles) {
        this.user = user;
        this.host = host;
        this.port = port;
        // Kept as a read-only view, so callers cannot change the list through this object, but
        // changes the creator makes to the original list still show.
        this.identityFiles = Collections.unmodifiableList(identityFiles);
    }

    @NotNull
    public String getUser() {
        return user;
    }

    @NotNull
    public String getHost() {
        return host;
    }

    public int port() {
        return port;
    }

    @NotNull
    public List<Path> getIdentityFiles() {
        return identityFiles;
    }

    @Override
    public String toString() {
        return user + "@" + host + ":" + port;
    }
}
