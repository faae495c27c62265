/*
 * Opens authenticated SSH connections for one UI with sshj, JSch or Trilead, and sends every
 * prompt (host confirmation, passphrase, password) through the credentials handler together with
 * the UI context. Each open method gets its candidate keys from getKeyFiles and tries them in
 * order. On the sshj and Trilead paths, the first key the server accepts is remembered in keyFiles
 * under the realm string, so getKeyFiles puts it first next time. If no key works, those two paths
 * ask for a password up to three times, and a null answer stops the asking. IOExceptions, and on
 * the JSch path JSchExceptions, leave as UncheckedIOException.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.KnownHosts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.common.SecurityUtils;
import net.schmizz.sshj.transport.verification.OpenSSHKnownHosts;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.Resource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ConnectionInfo;
import norterex.KeyFileRealm;
import norterex.KeyFileRealms;
import norterex.Settings;
import norterex.SshCredentialsHandler;
import norterex.UiContext;

/**
 * Opens the SSH sessions of one UI: unknown host keys are confirmed by the user and added to known_hosts; it
 * authenticates with the key file remembered for the realm ("user@host:port"), the IdentityFiles of ~/.ssh/config or
 * the default keys (remembering the one that worked), else with the password the user enters.
 */
public final class SshClientFactory implements SshSessionFactory {
    /**
     * Tried after the remembered key and the config's IdentityFiles; getKeyFiles keeps only the
     * names that exist as regular files under ~/.ssh.
     */
    private static final String[] DEFAULT_KEYS = {"id_ed25519", "id_ecdsa", "id_rsa"};

    /**
     * Source of all answers; ask passes uiContext with every prompt, and a null answer means the
     * user gave none.
     */
    private final SshCredentialsHandler credentials;
    /**
     * Null when there is no UI, in which case isInteractive reports false.
     */
    @Nullable
    private final UiContext uiContext;
    /**
     * Per-realm memory of the key file that last authenticated; getKeyFiles reads it, and a
     * successful public-key login writes it.
     */
    private final KeyFileRealms keyFiles;

    public SshClientFactory(@NotNull SshCredentialsHandler credentials, @Nullable UiContext uiContext, @NotNull KeyFileRealms keyFiles) {
        this.credentials = credentials;
        this.uiContext = uiContext;
        this.keyFiles = keyFiles;
    }

    @Override
    public SSHClient openSshjClient(@NotNull String userName, @NotNull String host, int port, @NotNull ConnectionInfo connectionInfo, @NotNull Path knownHostsPath) {
        // Created outside the try so that the catch can disconnect it after any IOException,
        // including failed authentication.
        SSHClient client = new SSHClient();
        try {
            // Hosts that already have an entry in knownHostsPath are checked by OpenSSHKnownHosts
            // itself; the override runs only for a host it cannot verify from the file.
            client.addHostKeyVerifier(new OpenSSHKnownHosts(knownHostsPath.toFile()) {
                @Override
                protected boolean hostKeyUnverifiableAction(String hostname, PublicKey key) {
                    // A "no" or a null answer rejects the host key, so no entry is added.
                    if (!confirmHost(hostname, KeyType.fromKey(key).toString(), SecurityUtils.getFingerprint(key))) {
                        return false;
                    }
                    try {
                        // The entry is added in memory before it is written to the file; if
                        // writing fails, the error is only logged and the key is still accepted
                        // for this connection.
                        KnownHostEntry entry = new HostEntry(null, hostname, KeyType.fromKey(key), key);
                        entries().add(entry);
                        write(entry);
                    } catch (IOException ex) {
                        SshTransport.LOG.error("could not write " + knownHostsPath, ex);
                    }
                    return true;
                }
            });
            // Host key verification happens during connect, so the user may be asked about the
            // host here, before any authentication.
            client.connect(host, port);
            // For user "git", host "h" and port 22 the realm is "git@h:22"; the same string keys
            // the remembered key file.
            String realm = realm(userName, host, port);
            for (Path keyFile : getKeyFiles(realm, connectionInfo)) {
                try {
                    // The finder is asked only for a key that needs a passphrase; because
                    // shouldRetry returns false, a wrong passphrase abandons that key and the loop
                    // moves on to the next one.
                    client.authPublickey(userName, client.loadKeys(keyFile.toString(), new PasswordFinder() {
                        @Override
                        public char[] reqPassword(Resource<?> resource) {
                            String passphrase = ask("Enter passphrase for key '" + keyFile + "': ");
                            return passphrase != null ? passphrase.toCharArray() : null;
                        }

                        @Override
                        public boolean shouldRetry(Resource<?> resource) {
                            return false;
                        }
                    }));
                    // Reached only when authPublickey returned without throwing, that is, when the
                    // server accepted the key.
                    keyFiles.remember(realm, keyFile);
                    return client;
                } catch (IOException ex) {
                    SshTransport.LOG.info("key " + keyFile + " not accepted: " + ex.getMessage());
                }
            }
            // At most three prompts; a null answer ends the loop at once and goes straight to the
            // permission error.
            for (int attempt = 0; attempt < 3; attempt++) {
                String password = ask(userName + "@" + host + "'s password: ");
                if (password == null) {
                    break;
                }
                try {
                    client.authPassword(userName, password);
                    return client;
                } catch (UserAuthException ex) {
                    SshTransport.LOG.info("password not accepted for " + realm);
                }
            }
            // Thrown inside the try so that the outer catch disconnects the client before wrapping
            // the error.
            throw new UserAuthException("Permission denied for " + realm);
        } catch (IOException ex) {
            try {
                client.disconnect();
            } catch (IOException ignored) {
            }
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public Session openJschSession(@NotNull String userName, @NotNull String host, int port, @NotNull ConnectionInfo connectionInfo, @NotNull Path knownHostsPath) {
        try {
            // On this path all candidate keys are handed to JSch, which tries them itself and
            // prompts through the UserInfo below; the remembered key is never updated here.
            JSch jsch = new JSch();
            jsch.setKnownHosts(knownHostsPath.toString());
            for (Path keyFile : getKeyFiles(realm(userName, host, port), connectionInfo)) {
                jsch.addIdentity(keyFile.toString());
            }
            Session session = jsch.getSession(userName, host, port);
            // With "ask", JSch calls promptYesNo for a host missing from known_hosts.
            session.setConfig("StrictHostKeyChecking", "ask");
            session.setUserInfo(new UserInfo() {
                // One field serves both kinds of secret: each prompt overwrites it, and
                // getPassphrase or getPassword returns whatever was entered last.
                private String secret;

                @Override
                public String getPassphrase() {
                    return secret;
                }

                @Override
                public String getPassword() {
                    return secret;
                }

                @Override
                public boolean promptPassword(String message) {
                    // A null answer returns false, which tells JSch that this prompt was
                    // cancelled.
                    return (secret = ask(message + ": ")) != null;
                }

                @Override
                public boolean promptPassphrase(String message) {
                    return (secret = ask(message + ": ")) != null;
                }

                @Override
                public boolean promptYesNo(String message) {
                    // Only "yes" in any letter case counts as yes; null and every other answer
                    // mean no.
                    return "yes".equalsIgnoreCase(ask(message));
                }

                @Override
                public void showMessage(String message) {
                    SshTransport.LOG.info(message);
                }
            });
            session.connect();
            return session;
        } catch (JSchException ex) {
            // JSchException is not an IOException, so it is wrapped in one to give callers the
            // same UncheckedIOException as the other open methods.
            throw new UncheckedIOException(new IOException(ex.getMessage(), ex));
        }
    }

    @NotNull
    @Override
    public Connection openTrileadConnection(@NotNull String userName, @NotNull String host, int port, @NotNull ConnectionInfo connectionInfo, @NotNull KnownHosts knownHosts, @NotNull Path knownHostsPath) {
        Connection connection = new Connection(host, port);
        try {
            connection.connect((hostname, hostPort, algorithm, key) -> {
                // Matches the known_hosts naming: port 22 on host h gives "h", and port 2222 gives
                // "[h]:2222".
                String name = hostPort == 22 ? hostname : "[" + hostname + "]:" + hostPort;
                int state = knownHosts.verifyHostkey(name, algorithm, key);
                if (state == KnownHosts.HOSTKEY_IS_OK) {
                    return true;
                }
                // A changed key is rejected without asking; only a host unknown to knownHosts is
                // offered to the user.
                if (state == KnownHosts.HOSTKEY_HAS_CHANGED || !confirmHost(name, algorithm, KnownHosts.createHexFingerprint(algorithm, key))) {
                    return false;
                }
                // Added both to the KnownHosts instance passed in and to the file.
                knownHosts.addHostkey(new String[]{name}, algorithm, key);
                KnownHosts.addHostkeyToFile(knownHostsPath.toFile(), new String[]{name}, algorithm, key);
                return true;
            });
            String realm = realm(userName, host, port);
            for (Path keyFile : getKeyFiles(realm, connectionInfo)) {
                try {
                    // A null password tells Trilead the key file has no passphrase; a false result
                    // leaves the key unremembered and moves on to the next one.
                    if (connection.authenticateWithPublicKey(userName, keyFile.toFile(), null)) {
                        keyFiles.remember(realm, keyFile);
                        return connection;
                    }
                } catch (IOException ex) {
                    SshTransport.LOG.info("key " + keyFile + " not usable: " + ex.getMessage());
                }
            }
            for (int attempt = 0; attempt < 3; attempt++) {
                String password = ask(userName + "@" + host + "'s password: ");
                if (password == null) {
                    break;
                }
                // A false result is a rejection, and the prompt is repeated until the three
                // attempts are used up.
                if (connection.authenticateWithPassword(userName, password)) {
                    return connection;
                }
            }
            throw new IOException("Permission denied for " + realm);
        } catch (IOException ex) {
            connection.close();
            throw new UncheckedIOException(ex);
        }
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isInteractive() {
        // True only when there is a UI context that has a window.
        return uiContext != null && uiContext.getShell() != null;
    }

    @NotNull
    static String realm(@NotNull String user, @NotNull String host, int port) {
        return user + "@" + host + ":" + port;
    }

    // the remembered key file of the realm first, then ~/.ssh/config's IdentityFiles and the default keys
    @NotNull
    private List<Path> getKeyFiles(@NotNull String realm, @NotNull ConnectionInfo connectionInfo) {
        List<Path> result = new ArrayList<>();
        KeyFileRealm remembered = keyFiles.get(realm);
        // The remembered key is used only if it is marked trusted and has a path.
        if (remembered != null && remembered.isTrusted() && remembered.getPath() != null) {
            result.add(remembered.getPath());
        }
        result.addAll(connectionInfo.getIdentityFiles());
        for (String name : DEFAULT_KEYS) {
            result.add(Settings.HOME_DIR.resolve(".ssh").resolve(name));
        }
        // Files that do not exist are dropped; distinct keeps the earliest occurrence, so a
        // remembered default key is tried once, in first place.
        return result.stream().filter(Files::isRegularFile).distinct().collect(Collectors.toList());
    }

    private boolean confirmHost(@NotNull String host, @NotNull String keyType, @NotNull String fingerprint) {
        String answer = ask("The authenticity of host '" + host + "' can't be established.\n" + keyType + " key fingerprint is "
                            + fingerprint + ".\nAre you sure you want to continue connecting (yes/no)?");
        // A null answer is treated as no.
        return "yes".equalsIgnoreCase(answer);
    }

    @Nullable
    private String ask(@NotNull String prompt) {
        return credentials.getSecret(prompt, uiContext);
    }
}
