/*
 * ServerRunner that never signals cancellation and hands server creation to the AppController's
 * own runner.
 */
package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.CancelFlag;
import norterex.CommandCustomizer;
import norterex.CommandServer;
import norterex.Operation;
import norterex.ServerRunner;
import norterex.TempFileFactory;
import norterex.UiContext;

class DelegatingRunner extends ServerRunner {

    final Operation owner;
    final AppController factory;

    DelegatingRunner(AppController factory, Operation owner) {
        this.factory = factory;
        this.owner = owner;
    }

    @Override
    public CancelFlag getCancelToken() {
        // No cancel token is given out, so work started through this runner is never cancelled
        // from here.
        return CancelFlag.NONE;
    }

    @NotNull
    @Override
    public CommandServer createServer(@NotNull Path gitInstallDir, @Nullable CommandCustomizer targetCustomizer, @Nullable TempFileFactory context) {
        // The cast selects the getServerRunner overload that takes a UiContext. The arguments are
        // passed through unchanged.
        CommandServer server = factory.getServerRunner((UiContext) null).createServer(gitInstallDir, targetCustomizer, context);
        return server;
    }
}
