package norterex;

import java.nio.file.Path;
import java.util.Map;

import com.miratra.dvcs.transport.ssh.SshContext;
import org.jetbrains.annotations.NotNull;

/** How the program's hg commands connect: its IPC port, the SSH and HTTP credential channels, extra hg configuration. */
public final class TransportConfig {
    private final boolean sshEnabled;
    private final int port;
    private final SshContext sshContext;
    private final UserHints userHints;
    private final AppContext appContext;
    private final HttpChannelRegistry httpChannelRegistry;
    private final Path scriptDirectory;
    private final Map transportOptions;

    /**
     * @param sshEnabled       whether SSH goes through the program's helper (else through the user's own ssh set-up)
     * @param transportOptions hg configuration ("section.key" to value) added to every command
     */
    public TransportConfig(boolean sshEnabled, int port, @NotNull SshContext sshContext, @NotNull UserHints userHints,
                           @NotNull AppContext appContext, @NotNull HttpChannelRegistry httpChannelRegistry,
                           @NotNull Path scriptDirectory, @NotNull Map transportOptions) {
        this.sshEnabled = sshEnabled;
        this.port = port;
        this.sshContext = sshContext;
        this.userHints = userHints;
        this.appContext = appContext;
        this.httpChannelRegistry = httpChannelRegistry;
        this.scriptDirectory = scriptDirectory;
        this.transportOptions = transportOptions;
    }

    public boolean isSshEnabled() {
        return sshEnabled;
    }

    public int getPort() {
        return port;
    }

    @NotNull
    public SshContext getSshContext() {
        return sshContext;
    }

    @NotNull
    public UserHints getUserHints() {
        return userHints;
    }

    @NotNull
    public AppContext getAppContext() {
        return appContext;
    }

    @NotNull
    public HttpChannelRegistry getHttpChannelRegistry() {
        return httpChannelRegistry;
    }

    /** Where the hg extension script is written for each command. */
    @NotNull
    public Path getScriptDirectory() {
        return scriptDirectory;
    }

    @NotNull
    public Map getTransportOptions() {
        return transportOptions;
    }
}
