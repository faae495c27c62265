/*
 * Keeps the SSH registrations of started processes by id and serves the helper's "ssh-connect"
 * stream requests. register builds a SshClientFactory for a UI, hands it to the transport under a
 * new number and returns that number as a string for the process environment. connect looks the
 * string up, marks the registration used and passes the request to the transport. unregister
 * removes the registration and disposes its factory. The map and the counter are concurrent
 * structures, so these calls may come from different threads.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ChannelOutputStream;
import norterex.IpcServer;
import norterex.KeyFileRealms;
import norterex.SshCredentialsHandler;
import norterex.UiContext;

/**
 * The SSH sessions of the running processes by id ({@code norterex_intern_sshId}): each is a UI registered with the
 * transport; the IPC stream request "ssh-connect" [id, host, port, user, command] of {@link SdSshMain} runs the
 * command through the transport on the UI's session factory.
 */
public final class SshContext {
    private final int port;
    private final SshSessionFactoryHolder transport;
    private final KeyFileRealms keyFiles;
    /**
     * Keyed by the decimal string of the id, which is the form the helper sends back as its first
     * argument.
     */
    private final Map<String, Registration> sessions = new ConcurrentHashMap<>();
    /**
     * Starts at 1, so the first registration gets id "1".
     */
    private final AtomicLong nextId = new AtomicLong(1);

    public SshContext(@NotNull IpcServer server, @NotNull SshSessionFactoryHolder transport, @NotNull KeyFileRealms keyFiles) {
        this.port = server.getPort();
        this.transport = transport;
        this.keyFiles = keyFiles;
        server.registerStream("ssh-connect", this::connect);
    }

    /** The port of the IPC server that the helper connects to. */
    public int getPort() {
        return port;
    }

    @NotNull
    public String register(@NotNull SshCredentialsHandler handler, @Nullable UiContext uiContext) {
        long id = nextId.getAndIncrement();
        SshClientFactory factory = new SshClientFactory(handler, uiContext, keyFiles);
        transport.registerUi(id, factory);
        sessions.put(String.valueOf(id), new Registration(factory));
        return String.valueOf(id);
    }

    public void unregister(@NotNull String id) {
        Registration registration = sessions.remove(id);
        if (registration != null) {
            transport.unregisterUi(registration.factory);
            // The transport drops the factory before the factory is disposed.
            registration.factory.dispose();
        }
    }

    public boolean wasUsed(@NotNull String id) {
        Registration registration = sessions.get(id);
        return registration != null && registration.used;
    }

    private void connect(@NotNull List<String> args, @NotNull InputStream in, @NotNull SocketChannel channel) throws IOException {
        // A request with any argument count other than five finds no registration and takes the
        // error path.
        Registration registration = args.size() == 5 ? sessions.get(args.get(0)) : null;
        try {
            if (registration == null) {
                throw new IOException("no SSH session for " + args);
            }
            // Set before connecting, so wasUsed is true even if the connection then fails.
            registration.used = true;
            // A non-numeric id or port throws NumberFormatException, which the catch below handles
            // as a RuntimeException.
            transport.connect(Long.parseLong(args.get(0)), args.get(1), Integer.parseInt(args.get(2)), args.get(3), args.get(4), new HashMap(), in, channel);
        } catch (IOException | RuntimeException ex) {
            SshTransport.LOG.error("SSH connection failed", ex);
            // the helper prints the error and exits as OpenSSH does when it cannot connect
            byte[] message = ("ssh: " + (ex.getCause() != null ? ex.getCause().getMessage() : ex.getMessage()) + "\n").getBytes(StandardCharsets.UTF_8);
            // Written in the frame format SdSshMain reads: kind char, unsigned short length and
            // bytes, then '=' with exit code 255.
            DataOutputStream out = new DataOutputStream(new ChannelOutputStream(channel));
            out.writeChar('e');
            out.writeShort(message.length);
            out.write(message);
            out.writeChar('=');
            out.writeInt(255);
            out.flush();
        }
    }

    private static final class Registration {
        final SshClientFactory factory;
        /**
         * Volatile because connect sets it on an IPC thread while wasUsed may read it on another.
         */
        volatile boolean used;

        Registration(@NotNull SshClientFactory factory) {
            this.factory = factory;
        }
    }
}
