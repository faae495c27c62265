/*
 * Abstracts opening SSH connections through sshj, JSch or Trilead, each taking a user, host, port,
 * connection info and known-hosts path. It also offers teardown via dispose and an interactivity
 * query.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.Session;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.KnownHosts;

import java.nio.file.Path;

import net.schmizz.sshj.SSHClient;

import org.jetbrains.annotations.NotNull;

import norterex.ConnectionInfo;

public interface SshSessionFactory
{
	SSHClient openSshjClient(@NotNull String userName, @NotNull String host, int port, @NotNull ConnectionInfo connectionInfo, @NotNull Path knownHostsPath);

	Session openJschSession(@NotNull String userName, @NotNull String host, int port, @NotNull ConnectionInfo connectionInfo, @NotNull Path knownHostsPath);

	/**
	 * Only the Trilead method is declared non-null, and it also takes a loaded KnownHosts object.
	 */
	@NotNull
	Connection openTrileadConnection(@NotNull String userName, @NotNull String host, int port, @NotNull ConnectionInfo connectionInfo, @NotNull KnownHosts knownHosts, @NotNull Path knownHostsPath);

	void dispose();

	boolean isInteractive();
}
