/*
 * SSH injector for Mercurial built on the shared SshInjectorBase. It adds the launcher environment
 * so the launcher starts SdSshMain with this port and app context, and routes Mercurial's ssh
 * command through the "smartssh" launcher. The base class supplies the per-connection id, which is
 * passed on as norterex_intern_sshId.
 */
package com.miratra.hgapp.file.state.transport;

import com.miratra.dvcs.transport.ssh.SdSshMain;
import com.miratra.dvcs.transport.ssh.SshContext;
import com.miratra.dvcs.transport.ssh.SshInjectorBase;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppContext;
import norterex.SshCredentialsHandler;
import norterex.UiContext;
import norterex.UserHints;

public final class SshInjector extends SshInjectorBase {

    private final int port;
    private final AppContext repo;


    public SshInjector(int port, @NotNull SshContext sshContext, @NotNull UserHints userideHints, @NotNull SshCredentialsHandler httpCT, @NotNull AppContext ai, @Nullable UiContext uiContext) {
        super(sshContext, userideHints, httpCT, uiContext);
        this.port = port;
        this.repo = ai;
    }

    @Override
    protected void addSshEnvironment(String id, @NotNull Map m) {
        this.addLauncherEnvironment(SdSshMain.class, this.port, this.repo, m);
        this.addLogEnvironment(this.repo, m);
        // GIT_SSH in the environment and Mercurial's ui.ssh in addConfiguration get the same
        // launcher command, so either route ends up in the same launcher.
        m.put("GIT_SSH", this.getLauncherCommand("smartssh"));
        m.put("norterex_intern_sshId", id);
    }

    @Override
    public void addConfiguration(@NotNull Map m) {
        // Only ui.ssh is set here; the environment entries come from addSshEnvironment.
        m.put("ui.ssh", this.getLauncherCommand("smartssh"));
    }

}
