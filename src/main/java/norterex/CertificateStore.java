package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The server certificates the user has accepted, by host and SHA fingerprint.
 */
public final class CertificateStore {
    private final Set accepted = new HashSet();

    public synchronized boolean isAccepted(@NotNull String host, @NotNull String fingerprint) {
        return this.accepted.contains(key(host, fingerprint));
    }

    public synchronized void accept(@NotNull String host, @NotNull String fingerprint) {
        this.accepted.add(key(host, fingerprint));
    }

    @NotNull
    private static String key(@NotNull String host, @NotNull String fingerprint) {
        return host.toLowerCase() + " " + fingerprint.toUpperCase();
    }
}
