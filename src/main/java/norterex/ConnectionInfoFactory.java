/*
 * Resolves the user, host name, port and identity files for an SSH connection from ~/.ssh/config.
 * create reads the file on each call and collects options only while the latest Host line matches
 * the requested host. Explicit arguments then take precedence over config values, with the system
 * user name and port 22 as the last fallbacks.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

// applies the matching "Host" sections of ~/.ssh/config (HostName, Port, User, IdentityFile; first value wins)
public final class ConnectionInfoFactory {

    /**
     * The shared instance reads the user's own config under the home directory; tests or callers
     * in the package can build one for another file.
     */
    private static final ConnectionInfoFactory INSTANCE = new ConnectionInfoFactory(Paths.get(Settings.homeDir, ".ssh", "config"));
    private static final Logger LOG = LoggerFactory.getLogger(ConnectionInfoFactory.class.getName());

    private final Path configFile;

    ConnectionInfoFactory(@NotNull Path configFile) {
        this.configFile = configFile;
    }

    @NotNull
    public static ConnectionInfoFactory getInstance() {
        return INSTANCE;
    }

    // port <= 0 and an empty user mean "not given"
    @NotNull
    public ConnectionInfo create(@NotNull String user, @NotNull String host, int port) {
        String hostName = null;
        String configUser = null;
        int configPort = -1;
        List<Path> identities = new ArrayList<>();
        if (Files.isRegularFile(configFile)) {
            try {
                // Options before the first Host line apply to every host, so matching starts out
                // true.
                boolean matching = true;
                for (String raw : Files.readAllLines(configFile, StandardCharsets.UTF_8)) {
                    String line = raw.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    // Keyword and value may be separated by whitespace or '=', e.g. "Port=2222"
                    // and "Port 2222" both give keyword "port" and value "2222".
                    String[] parts = line.split("[\\s=]+", 2);
                    String keyword = parts[0].toLowerCase(Locale.ROOT);
                    String value = parts.length > 1 ? parts[1].trim() : "";
                    if (keyword.equals("host")) {
                        // Each Host line replaces the previous section's match state, so later
                        // sections can turn matching off again.
                        matching = matchesAny(host, value.split("\\s+"));
                    }
                    else if (matching) {
                        // Only the first matching HostName, User and Port count; later ones are
                        // ignored.
                        if (keyword.equals("hostname") && hostName == null) {
                            hostName = value;
                        }
                        else if (keyword.equals("user") && configUser == null) {
                            configUser = value;
                        }
                        else if (keyword.equals("port") && configPort < 0) {
                            // A non-numeric port throws NumberFormatException, which ends the
                            // whole read; values collected before that line are kept.
                            configPort = Integer.parseInt(value);
                        }
                        else if (keyword.equals("identityfile")) {
                            // Unlike the other options, every matching IdentityFile is added;
                            // "~/.ssh/id_ed25519" becomes the home directory followed by
                            // "/.ssh/id_ed25519".
                            identities.add(Paths.get(value.startsWith("~/") ? Settings.homeDir + value.substring(1) : value));
                        }
                    }
                }
            }
            catch (IOException | NumberFormatException e) {
                LOG.warn("could not read " + configFile, e);
            }
        }
        // An empty user falls back to the config user, then to the user.name system property.
        String resolvedUser = !user.isEmpty() ? user : configUser != null ? configUser : System.getProperty("user.name");
        // A port of zero or less falls back to the config port, then to 22; a configured Port 0
        // also ends up as 22.
        int resolvedPort = port > 0 ? port : configPort > 0 ? configPort : 22;
        return new ConnectionInfo(resolvedUser, hostName != null ? hostName : host, resolvedPort, identities);
    }

    /**
     * Converts each glob to a regex by escaping dots and mapping * to .* and ? to a single
     * character. A matching negated pattern rejects the host outright, e.g. "* !bastion" matches
     * "git" but not "bastion". A list holding only negated patterns never matches.
     */
    private static boolean matchesAny(@NotNull String host, @NotNull String[] patterns) {
        boolean match = false;
        for (String pattern : patterns) {
            boolean negated = pattern.startsWith("!");
            String glob = negated ? pattern.substring(1) : pattern;
            String regex = glob.replace(".", "\\.").replace("*", ".*").replace("?", ".");
            if (host.matches(regex)) {
                if (negated) {
                    return false;
                }
                match = true;
            }
        }
        return match;
    }
}
