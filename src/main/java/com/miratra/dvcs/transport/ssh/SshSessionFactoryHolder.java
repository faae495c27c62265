package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

// the SSH side of the helper IPC: each UI registers the factory that asks its user, and the helper's requests connect
public interface SshSessionFactoryHolder {
    void registerUi(long id, @NotNull SshSessionFactory sshSessionFactory);

    void unregisterUi(@NotNull SshSessionFactory sshSessionFactory);

    void connect(long id, @NotNull String host, int port, @NotNull String user, @NotNull String command, @NotNull Map env,
                 @NotNull InputStream stdin, @NotNull SocketChannel stdout) throws IOException;
}
