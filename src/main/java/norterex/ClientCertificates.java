/*
 * Loads a PKCS #12 key store from a file and returns the first X509KeyManager that the default
 * KeyManagerFactory builds from it, using the same password for the store and its keys. Checked
 * exceptions, including the IOException for a store without such a manager, leave the method
 * unchecked through SneakyThrows.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Loads a client certificate (PKCS #12 file) for HTTPS connections.
 */
public final class ClientCertificates {
    private ClientCertificates() {
    }

    @NotNull
    @SneakyThrows
    public static X509KeyManager createKeyManager(@NotNull Path path, @Nullable String password) {
        // A null password becomes an empty one, and the same array unlocks both the store and its
        // keys.
        char[] secret = password != null ? password.toCharArray() : new char[0];
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream input = Files.newInputStream(path)) {
            keyStore.load(input, secret);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, secret);
        // The factory may return several managers, and the first X509 one wins; when there is
        // none, the loop falls through to the IOException naming the path.
        for (KeyManager manager : factory.getKeyManagers()) {
            if (manager instanceof X509KeyManager) {
                return (X509KeyManager) manager;
            }
        }
        throw new IOException("No client certificate in " + path);
    }
}
