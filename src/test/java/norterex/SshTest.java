package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.dvcs.transport.ssh.SshContext;
import com.miratra.dvcs.transport.ssh.SshTransport;

/** git clones over SSH (MINA sshd) with GIT_SSH = the program's helper, which connects through SshTransport. */
class SshTest {
    @TempDir
    Path tmp;
    private SshServer server;
    private final List<String> prompts = new ArrayList<>();

    private String startServer(PublicKey allowedKey) throws Exception {
        GitTestRepos.repository(tmp.resolve("origin"));
        GitTestRepos.git(tmp, "clone", "-q", "--bare", "origin", "remote.git");
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.resolve("host.key")));
        server.setPasswordAuthenticator((user, password, session) -> "git".equals(user) && "secret".equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> "git".equals(user) && KeyUtils.compareKeys(key, allowedKey));
        // Each exec request runs the client's command line through sh -c, so git-upload-pack runs
        // as on an ordinary server.
        server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "sh", "-c", command).createShell(channel));
        server.start();
        return "127.0.0.1:" + server.getPort() + tmp.resolve("remote.git");
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null) {
            server.stop(true);
            Path knownHosts = Settings.HOME_DIR.resolve(".ssh/known_hosts"); // SshTransport's file: drop the test's host
            // Rewrites known_hosts, keeping every line except the entry for this server's port.
            Files.write(knownHosts, Files.readAllLines(knownHosts).stream().filter(l -> !l.startsWith("[127.0.0.1]:" + server.getPort() + " ")).collect(Collectors.toList()));
        }
    }

    private void cloneOverSsh(String url, Path clone, KeyFileRealms keys, SshCredentialsHandler handler) throws Exception {
        // try-with-resources closes the IPC server after each clone, so every clone runs with its
        // own.
        try (IpcServer ipc = new IpcServer()) {
            SshContext ssh = new SshContext(ipc, new SshTransport(new TaskRunner()), keys);
            GitProcessRunner git = new GitProcessRunner(null, new TaskRunner(), new GitSshInjector(ssh, handler, null));
            new CloneCommand(tmp, git).clone(new CloneSource("ssh://" + url), null, 0, clone, ProgressMonitor3.NONE, CommandResult.NONE, CancelFlag.NONE);
        }
    }

    private String answer(String prompt, String password) {
        prompts.add(prompt);
        // Host-key questions end with "(yes/no)?" and get yes; any other prompt gets the password,
        // which may be null.
        return prompt.endsWith("(yes/no)?") ? "yes" : password;
    }

    private static KeyFileRealms keys(Path file) {
        return new KeyFileRealms(new SettingsNode(new ViewSettings(file), "keyFile"));
    }

    @Test
    void cloneWithPasswordAcceptsAndRemembersTheHostKey() throws Exception {
        String url = startServer(null);
        KeyFileRealms keys = keys(tmp.resolve("ssh.properties"));
        cloneOverSsh("git@" + url, tmp.resolve("clone"), keys, (prompt, ui) -> answer(prompt, "secret"));
        assertEquals("first", GitTestRepos.git(tmp.resolve("clone"), "log", "-1", "--format=%s"));
        // Two prompts: the unknown host key, then the password.
        assertEquals(2, prompts.size(), prompts.toString());
        assertTrue(prompts.get(0).contains("host '[127.0.0.1]:" + server.getPort() + "'"), prompts.get(0));
        assertEquals("git@127.0.0.1's password: ", prompts.get(1));

        // the host key is known now; a wrong password fails the clone
        prompts.clear();
        assertThrows(GitException2.class, () -> cloneOverSsh("git@" + url, tmp.resolve("clone2"), keys, (prompt, ui) -> answer(prompt, "wrong")));
        // With the host key now known, three prompts come before the clone fails, and no .git is
        // left behind.
        assertEquals(3, prompts.size(), prompts.toString());
        assertFalse(Files.exists(tmp.resolve("clone2/.git")));
    }

    @Test
    void keyFileIsUsedForItsRealmOnly() throws Exception {
        // ssh-keygen must be on the PATH; -N "" writes an unencrypted ed25519 pair, id_test and
        // id_test.pub.
        new ProcessBuilder("ssh-keygen", "-q", "-t", "ed25519", "-N", "", "-f", tmp.resolve("id_test").toString()).start().waitFor();
        PublicKey key = PublicKeyEntry.parsePublicKeyEntry(Files.readString(tmp.resolve("id_test.pub")).trim()).resolvePublicKey(null, null, null);
        String url = startServer(key);
        // The realm is user@host:port; a second KeyFileRealms then reads the file back.
        keys(tmp.resolve("ssh.properties")).remember("git@127.0.0.1:" + server.getPort(), tmp.resolve("id_test"));
        KeyFileRealms loaded = keys(tmp.resolve("ssh.properties")); // read back, as at the next start
        SshCredentialsHandler user = (prompt, ui) -> answer(prompt, null);
        cloneOverSsh("git@" + url, tmp.resolve("clone"), loaded, user);
        assertEquals("first", GitTestRepos.git(tmp.resolve("clone"), "log", "-1", "--format=%s"));
        assertEquals(1, prompts.size(), prompts.toString()); // the host key only, no password

        prompts.clear();
        // Same host and port but user other, so the remembered key does not apply; the password
        // prompt is answered with null and the clone fails.
        assertThrows(GitException2.class, () -> cloneOverSsh("other@" + url, tmp.resolve("other"), loaded, user));
        assertEquals(List.of("other@127.0.0.1's password: "), prompts);
    }
}
