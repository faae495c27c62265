package com.miratra.dvcs.transport.ssh;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.IpcServer;
import norterex.SshCredentialsHandler;
import norterex.UiContext;

/**
 * The SSH sessions of the running processes by id ({@code norterex_intern_sshId}); answers the IPC request
 * "get-ssh-secret" [id, prompt] that {@link SdSshMain} sends when ssh asks for a password or passphrase.
 */
public final class SshContext {
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    public SshContext(@NotNull IpcServer server) {
        server.register("get-ssh-secret", this::getSecret);
    }

    @NotNull
    public String register(@NotNull SshCredentialsHandler handler, @Nullable UiContext uiContext) {
        String id = String.valueOf(nextId.getAndIncrement());
        sessions.put(id, new Session(handler, uiContext));
        return id;
    }

    public void unregister(@NotNull String id) {
        sessions.remove(id);
    }

    public boolean wasUsed(@NotNull String id) {
        Session session = sessions.get(id);
        return session != null && session.used;
    }

    @NotNull
    private List<String> getSecret(@NotNull List<String> args) {
        Session session = args.size() >= 2 ? sessions.get(args.get(0)) : null;
        if (session == null) {
            return List.of("cancelled");
        }
        session.used = true;
        String secret = session.handler.getSecret(args.get(1), session.uiContext);
        return secret != null ? List.of("ok", secret) : List.of("cancelled");
    }

    private static final class Session {
        final SshCredentialsHandler handler;
        @Nullable
        final UiContext uiContext;
        volatile boolean used;

        Session(@NotNull SshCredentialsHandler handler, @Nullable UiContext uiContext) {
            this.handler = handler;
            this.uiContext = uiContext;
        }
    }
}
