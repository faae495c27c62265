package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The server certificates the user has accepted, by host and SHA fingerprint.
 */
public final class CertificateStore {
    private final Set accepted = new HashSet();
    @Nullable
    private final SettingsNode root;
    private int next;
    private static CertificateStore shared;

    // the program's store: the accepted certificates kept in certificates.properties of the settings directory
    @NotNull
    public static synchronized CertificateStore getShared() {
        if (shared == null) {
            shared = new CertificateStore(new SettingsNode(new ViewSettings(Settings.getSettingsDirectory().resolve("certificates.properties")), "certificate"));
        }
        return shared;
    }

    public CertificateStore() {
        this.root = null;
    }

    // the accepted certificates saved below the nodes "0", "1", ... of root (realm = host, md5, sha)
    public CertificateStore(@NotNull SettingsNode root) {
        this.root = root;
        for (SettingsNode node = root.getChild("0"); node.getString("realm", node.getString("url", null)) != null; node = root.getChild(String.valueOf(++next))) {
            CertificateFingerprint fingerprint = CertificateFingerprint.load(node);
            if (fingerprint != null) {
                this.accepted.add(key(fingerprint.getRealm(), fingerprint.getSha()));
            }
        }
    }

    public synchronized boolean isAccepted(@NotNull String host, @NotNull String fingerprint) {
        return this.accepted.contains(key(host, fingerprint));
    }

    public synchronized void accept(@NotNull String host, @NotNull String fingerprint) {
        this.accepted.add(key(host, fingerprint));
    }

    // the certificate the user accepted, remembered (saved) for the next connections
    public synchronized void accept(@NotNull CertificateFingerprint fingerprint) {
        accept(fingerprint.getRealm(), fingerprint.getSha());
        if (this.root != null) {
            fingerprint.saveTo(this.root.getChild(String.valueOf(this.next++)));
        }
    }

    @NotNull
    private static String key(@NotNull String host, @NotNull String fingerprint) {
        return host.toLowerCase() + " " + fingerprint.toUpperCase();
    }
}
