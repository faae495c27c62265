/*
 * Clones a Mercurial repository through the program's credential injector in two ways. Over HTTP
 * it uses `hg serve` with an extension that demands Basic authentication; over SSH it uses an
 * Apache SSHD server with password login. The anonymous HgTransportContext logs every prompt and
 * credential request in `asked`. It starts by handing out a wrong password, which
 * invalidateCredentials replaces with the right one. cloneAndCheck runs the clone with the
 * injector's hg configuration and environment and compares the clone's node list with the
 * origin's.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.ProcessShellFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miratra.dvcs.transport.ssh.SshContext;
import com.miratra.dvcs.transport.ssh.SshTransport;
import com.miratra.hgapp.file.state.transport.FileTransportFactory;
import com.miratra.hgapp.file.state.transport.HgTransportContext;

/**
 * hg clones with the program's injectors: over HTTP from `hg serve` that wants Basic authentication (norterex_http.py runs
 * ShHttpMain, which asks the program over the IPC) and over SSH from MINA sshd (ui.ssh runs the SSH helper).
 */
class HgCredentialsTest {
    @TempDir
    Path tmp;

    /** An extension for `hg serve`: 401 with a Basic challenge unless the request has ann:secret. */
    private static final String AUTH = String.join("\n", "import base64", "from mercurial import extensions",
            "from mercurial.hgweb import hgweb_mod",
            "def call(orig, self, env, respond):",
            "    if env.get('HTTP_AUTHORIZATION') == 'Basic ' + base64.b64encode(b'ann:secret').decode():",
            "        return orig(self, env, respond)",
            "    respond('401 Unauthorized', [('WWW-Authenticate', 'Basic realm=\"hg\"'), ('Content-Length', '0')])",
            "    return []",
            "def uisetup(ui):",
            "    extensions.wrapfunction(hgweb_mod.hgweb, '__call__', call)", "");

    /**
     * Collects the prompts and credential events in the order they arrive, for the assertions.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * A one-element array so the anonymous handler can replace the password.
     */
    private final String[] password = {"wrong"};
    private final HgTransportContext handler = new HgTransportContext() {
        public String getSecret(String prompt, UiContext ui) {
            asked.add(prompt);
            // A prompt ending in "(yes/no)?" gets "yes", and every other prompt gets the password
            // "secret".
            return prompt.endsWith("(yes/no)?") ? "yes" : "secret";
        }

        public String[] getCredentials(String uri, boolean mayPrompt, UiContext ui) {
            asked.add("get " + uri);
            return new String[] {"ann", password[0]};
        }

        // Switching to the right password makes the next getCredentials answer succeed.
        public void invalidateCredentials(String uri) {
            asked.add("fail " + uri);
            password[0] = "secret";
        }
    };

    private Path origin() throws Exception {
        final Path origin = Files.createDirectories(tmp.resolve("origin"));
        HgJobsTest.hg(origin, "init");
        Files.writeString(origin.resolve("a.txt"), "a\n");
        HgJobsTest.hg(origin, "commit", "-A", "-m", "one");
        return origin;
    }

    /** Clones {@code url} as the program runs hg: with the injector of FileTransportFactory; checks the clone has the origin's commits. */
    private void cloneAndCheck(String url, boolean ssh, Path origin) throws Exception {
        // The IPC server is closed once the clone and cleanup finish.
        try (IpcServer ipc = new IpcServer()) {
            final SshContext sshContext = new SshContext(ipc, new SshTransport(new TaskRunner()), new KeyFileRealms(new SettingsNode(new ViewSettings(tmp.resolve("k")), "k")));
            // the AppContext is read only with norterex.debugLogging
            final TransportConfig config = new TransportConfig(ssh, ipc.getPort(), sshContext, () -> null, null, new HttpChannelRegistry(ipc), tmp, Map.of());
            final Injector injector = FileTransportFactory.create(handler, config).createInjector(tmp, false, null);
            final Map<String, String> hgConfig = new HashMap<>();
            final Map<String, String> environment = new HashMap<>();
            injector.addConfiguration(hgConfig);
            injector.addEnvironment(environment);
            // Clones into tmp/clone using only the configuration and environment the injector
            // filled in.
            new CommandRunner(tmp, hgConfig, environment).run(List.of("clone", url, "clone"), "clone");
            injector.cleanup(null);
        }
        // Equal concatenated node hashes mean the clone holds the same revisions as the origin.
        assertEquals(HgJobsTest.hg(origin, "log", "--template", "{node}"), HgJobsTest.hg(tmp.resolve("clone"), "log", "--template", "{node}"));
    }

    @Test
    void httpCredentialsComeThroughShHttpMainAndIpc() throws Exception {
        final Path origin = origin();
        Files.writeString(tmp.resolve("auth.py"), AUTH);
        // Port 0 lets the system pick a free port; the real port is read from the server's first
        // output line.
        final Process serve = new ProcessBuilder("hg", "serve", "-a", "127.0.0.1", "-p", "0", "--config", "extensions.auth=" + tmp.resolve("auth.py"))
                .directory(origin.toFile()).start();
        try {
            // "listening at http://localhost:PORT/ (bound to 127.0.0.1:PORT)" once it serves
            final String line = new BufferedReader(new InputStreamReader(serve.getInputStream())).readLine();
            final String url = "http://" + line.substring(line.lastIndexOf(' ') + 1, line.length() - 1) + "/";
            cloneAndCheck(url, false, origin);
            assertEquals("get " + url, asked.get(0));
            // The first request is a credential lookup, and besides it only the one failure report
            // appears.
            assertEquals(Set.of("get " + url, "fail " + url), Set.copyOf(asked));
        }
        finally {
            serve.destroy();
        }
    }

    @Test
    void sshGoesThroughTheHelper() throws Exception {
        final Path origin = origin();
        final SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(tmp.resolve("host.key")));
        // Accepts only user hg with the password the handler gives out.
        server.setPasswordAuthenticator((user, pass, session) -> "hg".equals(user) && "secret".equals(pass));
        // Runs each requested command through sh -c, so the remote hg command runs locally.
        server.setCommandFactory((channel, command) -> new ProcessShellFactory(command, "sh", "-c", command).createShell(channel));
        server.start();
        try {
            // The URL path is the origin's absolute path.
            cloneAndCheck("ssh://hg@127.0.0.1:" + server.getPort() + "/" + origin, true, origin);
        }
        finally {
            server.stop(true);
            // Removes this host and port's entry from known_hosts after the run, so accepted test
            // host keys do not pile up across runs with new ports.
            final Path knownHosts = Settings.HOME_DIR.resolve(".ssh/known_hosts"); // SshTransport's file: drop the test's host
            Files.write(knownHosts, Files.readAllLines(knownHosts).stream().filter(l -> !l.startsWith("[127.0.0.1]:" + server.getPort() + " ")).collect(Collectors.toList()));
        }
        // Apart from the first entry, the only thing asked must be the password prompt.
        assertEquals(List.of("hg@127.0.0.1's password: "), asked.subList(1, asked.size()));
    }
}
