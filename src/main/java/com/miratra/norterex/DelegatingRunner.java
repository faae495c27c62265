package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.CancelToken;
import norterex.CancelTokens;
import norterex.CommandContext;
import norterex.CommandCustomizer;
import norterex.CommandServer;
import norterex.ServerRunner;
import norterex.UiContext;

class DelegatingRunner extends ServerRunner {

    final Operation owner;
    final AppController factory;

    DelegatingRunner(AppController factory, Operation owner) {
        this.factory = factory;
        this.owner = owner;
    }

    @Override
    public CancelToken getCancelToken() {
        return CancelTokens.none();
    }

    @NotNull
    @Override
    protected CommandServer createServer(@NotNull Path gitInstallDir, @Nullable CommandCustomizer targetCustomizer, @Nullable CommandContext context) {
        CommandServer server = factory.getServerRunner((UiContext) null).createServer(gitInstallDir, targetCustomizer, context);
        return server;
    }
}
