/*
 * Loads the remembered key-file realms from numbered child nodes of a settings node, keeps them
 * sorted with RealmComparator and finds one by its exact realm string. remember updates an entry,
 * or appends a new one under the next free number. Both public methods synchronize on the
 * instance.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the SSH private-key files remembered per server (realm "user@host:port"), below the nodes "0", "1", ... of a settings node
public final class KeyFileRealms {

    private final SettingsNode root;
    private final List<KeyFileRealm> realms = new ArrayList<>();
    private int next;

    public KeyFileRealms(@NotNull SettingsNode root) {
        this.root = root;
        // Scans children "0", "1", ... until the first one with neither a realm nor a url string,
        // and next ends at that number; with nodes 0 and 1 filled, next is 2, where remember
        // writes the next new realm.
        for (SettingsNode node = root.getChild("0"); node.getString("realm", node.getString("url", null)) != null; node = root.getChild(String.valueOf(++next))) {
            // A per-iteration copy, because the lambda below can't capture node, which the loop
            // reassigns.
            SettingsNode store = node;
            KeyFileRealm realm = KeyFileRealm.load(store, key -> SettingsPaths.getPath((String) key, store));
            // A node that fails to load is skipped but still keeps its number.
            if (realm != null) {
                realms.add(realm);
            }
        }
        realms.sort(RealmComparator.INSTANCE);
    }

    @NotNull
    public static KeyFileRealms create() {
        return new KeyFileRealms(new SettingsNode(new ViewSettings(Settings.getSettingsDirectory().resolve("ssh.properties")), "keyFile"));
    }

    @Nullable
    public synchronized KeyFileRealm get(@NotNull String realm) {
        for (KeyFileRealm keyFile : realms) {
            if (keyFile.getRealm().equals(realm)) {
                return keyFile;
            }
        }
        return null;
    }

    // the key file that worked for the realm (or that the user chose), used first for its next connection
    public synchronized void remember(@NotNull String realm, @NotNull Path path) {
        KeyFileRealm keyFile = get(realm);
        if (keyFile == null) {
            keyFile = KeyFileRealm.create(realm);
            keyFile.setPath(path);
            keyFile.saveTo(root.getChild(String.valueOf(next++)));
            realms.add(keyFile);
            realms.sort(RealmComparator.INSTANCE);
        } else {
            keyFile.setPath(path);
        }
        keyFile.setTrusted(true);
    }
}
