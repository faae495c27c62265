package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.dvcs.transport.ssh.SdSshMain;
import com.miratra.dvcs.transport.ssh.SshContext;
import com.miratra.dvcs.transport.ssh.SshInjectorBase;

// lets git connect over SSH through the program: GIT_SSH is the "smartssh" launcher of SdSshMain, which reaches the IPC of the SSH context
public final class GitSshInjector extends SshInjectorBase {

    private final int port;

    public GitSshInjector(@NotNull SshContext sshContext, @NotNull SshCredentialsHandler credentials, @Nullable UiContext uiContext) {
        super(sshContext, () -> null, credentials, uiContext);
        this.port = sshContext.getPort();
    }

    @Override
    protected void addSshEnvironment(String id, @NotNull Map env) {
        addLauncherEnvironment(SdSshMain.class, port, env);
        env.remove("GIT_SSH_COMMAND"); // it would win over GIT_SSH
        env.put("GIT_SSH", getLauncherCommand("smartssh"));
        env.put("norterex_intern_sshId", id);
    }
}
