/*
 * Runs one remote command over SSH for a local client and relays its streams through a single
 * local socket channel. Bytes read from that channel go to the command's stdin. The command's
 * stdout and stderr go back on the same channel as records tagged 'o' and 'e', and a final '='
 * record carries the exit status. A UI registered under a numeric id supplies the authenticated
 * session. The SSH library is chosen at each call from a string property, with the same
 * pump-and-wait sequence implemented three times: sshj, JSch, or Trilead as the fallback.
 */
package com.miratra.dvcs.transport.ssh;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSchException;
import com.miratra.core.prop.StringProp;
import com.trilead.ssh2.ChannelCondition;
import com.trilead.ssh2.Connection;
import com.trilead.ssh2.KnownHosts;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;

import org.jetbrains.annotations.NotNull;

import norterex.Check;
import norterex.ChannelOutputStream;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.ConnectionInfo;
import norterex.ConnectionInfoFactory;
import norterex.ConnectionPool;
import norterex.PathUtils;
import norterex.Settings;
import norterex.TaskRunner;
import norterex.ThreadUtils;
import norterex.TracingInputStream;
import norterex.TracingOutputStream;
import norterex.UiRegistry;

public final class SshTransport implements SshSessionFactoryHolder
{
	/**
	 * Shared logger for this transport.
	 */
	static final Logger LOG = LoggerFactory.getLogger("norterex.ssh.client");
	private static final StringProp IMPL_PROP = new SshImplPropDesc ();
	/**
	 * A value of zero or less disables pooling, and the pool field below stays null.
	 */
	private static final int MAX_CONNECTIONS = Settings.getInt ("ssh.maxConnections.count", 0, 50, 0);
	private static final int MAX_IDLE_SECONDS = Settings.getInt ("ssh.maxConnections.seconds", 1, 300, 30);

	/**
	 * Maps UI ids to session factories; every access is guarded by synchronizing on this registry.
	 */
	private final UiRegistry uis;
	private final ConnectionPool connectionPool;
	private final TaskRunner taskExecutor;

	/**
	 * Points at .ssh/known_hosts under the home directory. The sshj and JSch branches receive only
	 * this path, while the Trilead branch also gets the parsed host keys.
	 */
	private final Path knownHostsPath;
	private final KnownHosts knownHosts;

	/**
	 * Failures to create or read the known-hosts file are logged rather than thrown, so
	 * construction succeeds with an empty host-key set.
	 */
	public SshTransport(@NotNull TaskRunner taskExecutor)
	{
		this.uis = new UiRegistry ();
		this.taskExecutor = taskExecutor;
		this.connectionPool = MAX_CONNECTIONS > 0 ? new ConnectionPool (MAX_CONNECTIONS, MAX_IDLE_SECONDS) : null;
		this.knownHostsPath = PathUtils.resolve (Settings.HOME_DIR, ".ssh/known_hosts");

		try
		{
			// Creating the directory and an empty file first means the libraries always find a
			// file to read and append to.
			PathUtils.createDirectories (this.knownHostsPath.getParent ());
			PathUtils.createFile (this.knownHostsPath);
		}
		catch (IOException e)
		{
			LOG.error ("failed to create " + PathUtils.describe (this.knownHostsPath), e);
		}
		this.knownHosts = new KnownHosts ();
		// The existence check is still needed because the creation above may have failed.
		if (Files.exists (this.knownHostsPath))
		{
			try
			{
				this.knownHosts.addHostkeys (this.knownHostsPath.toFile ());
			}
			catch (IOException e)
			{
				LOG.error ("could not read known host file", e);
			}
		}
	}

	/**
	 * Each id may be registered only once; a second registration fails the check while holding the
	 * lock.
	 */
	@Override
	public void registerUi(long id, @NotNull SshSessionFactory sshSessionFactory)
	{
		synchronized (this.uis)
		{
			Check.check (!this.uis.containsKey (id));
			this.uis.put (id, sshSessionFactory);
		}
		LOG.info ("registered ui for id " + id);
	}

	/**
	 * The removal is by value, so the caller needs no id; the factory must be currently
	 * registered.
	 */
	@Override
	public void unregisterUi(@NotNull SshSessionFactory sshSessionFactory)
	{
		final long id;
		synchronized (this.uis)
		{
			Check.check (this.uis.containsValue (sshSessionFactory));
			id = this.uis.removeValue (sshSessionFactory);
		}
		LOG.info ("unregisted ui for id " + id);
	}

	/**
	 * Throws IOException with no message when no UI is registered for the id, before any
	 * connection is opened.
	 */
	@SuppressWarnings ("unchecked")
	@Override
	public void connect(long id, @NotNull String host, int port, @NotNull String user, @NotNull String command, @NotNull Map env, @NotNull InputStream stdin, @NotNull SocketChannel stdout) throws IOException
	{
		LOG.info ("Connecting to " + host + ":" + port + ", user: " + user + ", command: " + command);

		SshSessionFactory factory;
		synchronized (this.uis)
		{
			factory = this.uis.get (id);
			if (factory == null)
			{
				LOG.error ("no ui for the id " + id + " found");
				throw new IOException ();
			}
		}

		final ConnectionInfo connectionInfo = ConnectionInfoFactory.getInstance ().create (user, host, port);

		// The pool is only touched when pooling is enabled.
		if (this.connectionPool != null)
			this.connectionPool.register ("connections", LOG);

		// Any value other than "sshj" or "jsch", in any letter case, selects the Trilead branch.
		final String impl = IMPL_PROP.getString ().toLowerCase ();

		LOG.debug ("Using SSH implementation: " + impl);

		if ("sshj".equals (impl))
		{
			SSHClient sshClient = factory.openSshjClient (connectionInfo.getUser (), connectionInfo.getHost (), connectionInfo.port (), connectionInfo, this.knownHostsPath);

			try
			{
				LOG.info ("authenticated. Opening a session");
				Session sshSession = sshClient.startSession ();
				TraceSession trace = TraceSession.start ();
				try
				{
					LOG.info ("Executing the command '" + command + "'");
					Session.Command cmd = sshSession.exec (command);
					SshChannelOutputStream errorOut = new SshChannelOutputStream (this, cmd.getOutputStream (), sshClient, sshSession);
					Semaphore finishedIn = new Semaphore (0);
					boolean[] stopIn = new boolean[1];
					// The socket channel is the source for the remote stdin here, and it is also
					// the destination for the framed output below.
					this.taskExecutor.execute (createInputPump (stdout, new TracingOutputStream (errorOut, trace.log ("in")), finishedIn, stopIn));

					// Both output pumps share this stream, so 'o' and 'e' records are interleaved
					// on one channel.
					DataOutputStream out = new DataOutputStream (new ChannelOutputStream (stdout));

					Semaphore finishedOut = new Semaphore (0);
					this.taskExecutor.execute (createOutputPump (new TracingInputStream (cmd.getInputStream (), trace.log ("out")), out, 'o', finishedOut));
					this.taskExecutor.execute (createOutputPump (new TracingInputStream (cmd.getErrorStream (), trace.log ("err")), out, 'e', finishedOut));
					LOG.info ("waiting for out/err threads to finish...");
					// Each output pump releases one permit, so this blocks until both remote
					// streams are drained.
					finishedOut.acquireUninterruptibly (2);

					LOG.info ("checking exit status");
					Integer exitStatus = cmd.getExitStatus ();
					// The exit status can arrive after the output streams end, so the loop polls
					// until it appears or the channel closes.
					while (exitStatus == null && cmd.isOpen ())
					{
						LOG.info ("waiting for exit status");
						ThreadUtils.sleep (0.1);
						exitStatus = cmd.getExitStatus ();
					}
					// The flag is set under the lock on the array itself, which the input pump
					// presumably checks under the same monitor.
					synchronized (stopIn)
					{
						stopIn[0] = true;
					}
					// Shutting down input unblocks a pending read in the input pump so it can see
					// the stop flag and finish.
					stdout.shutdownInput ();
					LOG.info ("waiting for in-reading thread to finish");
					finishedIn.acquireUninterruptibly (1);

					LOG.info ("exit status " + exitStatus);
					out.writeChar ('=');
					// A missing status, for example when the channel closed without reporting one,
					// is sent as 1.
					out.writeInt (exitStatus != null ? exitStatus : 1);
					out.flush ();
				}
				finally
				{
					sshSession.close ();
					trace.close ();
				}
			}
			catch (IllegalStateException e)
			{
				LOG.error (e.getMessage (), e);
			}
			finally
			{
				sshClient.disconnect ();
			}
		}
		else if ("jsch".equals (impl))
		{
			final com.jcraft.jsch.Session session = factory.openJschSession (connectionInfo.getUser (), connectionInfo.getHost (), connectionInfo.port (), connectionInfo, this.knownHostsPath);
			try
			{
				LOG.info ("authenticated. Opening a session");

				final ChannelExec channel = (ChannelExec) session.openChannel ("exec");

				TraceSession trace = TraceSession.start ();
				try
				{
					LOG.info ("Executing the command '" + command + "'");
					channel.setCommand (command);

					// Environment variables are forwarded only in this branch; the sshj and
					// Trilead paths ignore the map.
					if (env.size () > 0)
					{
						LOG.info ("Setting env-vars:");
						for (Iterator<Map.Entry> i = env.entrySet ().iterator (); i.hasNext ();)
						{
							final Map.Entry e = i.next ();
							final String k = (String) e.getKey ();
							final String v = (String) e.getValue ();
							LOG.info ("  " + k + "=" + v);
							channel.setEnv (k, v);
						}
					}

					Semaphore finishedIn = new Semaphore (0);
					boolean[] stopIn = new boolean[1];

					this.taskExecutor.execute (createInputPump (stdout, new TracingOutputStream (channel.getOutputStream (), trace.log ("in")), finishedIn, stopIn));

					DataOutputStream out = new DataOutputStream (new ChannelOutputStream (stdout));

					Semaphore finishedOut = new Semaphore (0);
					this.taskExecutor.execute (createOutputPump (new TracingInputStream (channel.getInputStream (), trace.log ("out")), out, 'o', finishedOut));
					this.taskExecutor.execute (createOutputPump (new TracingInputStream (channel.getErrStream (), trace.log ("err")), out, 'e', finishedOut));

					// All pumps are started before connect, so the remote output streams already
					// have readers when data starts to flow.
					channel.connect ();

					LOG.info ("waiting for out/err threads to finish...");
					finishedOut.acquireUninterruptibly (2);
					// Unlike the sshj path, the stop flag is raised without shutting down socket
					// input, so the input pump ends on its own.
					synchronized (stopIn)
					{
						stopIn[0] = true;
					}

					LOG.info ("waiting for command to finish");

					// JSch reports -1 until an exit status has arrived, so -1 is used as "not yet
					// known".
					boolean inFinished = false;
					int exitStatus = -1;
					while (true)
					{
						if (exitStatus == -1)
						{
							exitStatus = channel.getExitStatus ();
							if (exitStatus != -1)
							{
								LOG.info ("exit status " + exitStatus);
								out.writeChar ('=');
								out.writeInt (exitStatus);
								out.flush ();
							}
							else
							{
								LOG.info ("no exit status available - waiting");
								ThreadUtils.sleep (100L);
							}
						}
						if (!inFinished && finishedIn.tryAcquire (1))
						{
							LOG.info ("in-reading thread finished");
							inFinished = true;
						}
						// The loop ends once a status is written, or once the input pump is done
						// and the channel closed with no status; in that second case no '=' record
						// is sent.
						if (exitStatus != -1 || (inFinished && channel.isClosed () && channel.getExitStatus () == -1))
							break;
					}
				}
				finally
				{
					channel.disconnect ();
					trace.close ();
				}
			}
			catch (JSchException e)
			{
				// JSch errors are rethrown as IOException so callers see one exception type for
				// every implementation.
				throw new IOException (e);
			}
			finally
			{
				session.disconnect ();
			}
		}
		else
		{
			Connection conn = factory.openTrileadConnection (connectionInfo.getUser (), connectionInfo.getHost (), connectionInfo.port (), connectionInfo, this.knownHosts, this.knownHostsPath);
			try
			{
				LOG.info ("authenticated. Opening a session");

				com.trilead.ssh2.Session sess = conn.openSession ();
				TraceSession trace = TraceSession.start ();
				try
				{
					LOG.info ("Executing the command '" + command + "'");
					sess.execCommand (command);

					Semaphore finishedIn = new Semaphore (0);
					boolean[] stopIn = new boolean[1];

					this.taskExecutor.execute (createInputPump (stdout, new TracingOutputStream (sess.getStdin (), trace.log ("in")), finishedIn, stopIn));

					DataOutputStream out = new DataOutputStream (new ChannelOutputStream (stdout));

					Semaphore finishedOut = new Semaphore (0);
					this.taskExecutor.execute (createOutputPump (new TracingInputStream (sess.getStdout (), trace.log ("out")), out, 'o', finishedOut));
					this.taskExecutor.execute (createOutputPump (new TracingInputStream (sess.getStderr (), trace.log ("err")), out, 'e', finishedOut));

					LOG.info ("waiting for out/err threads to finish...");
					finishedOut.acquireUninterruptibly (2);
					// This waits with no practical timeout for the server's exit-status message
					// after both output streams end.
					sess.waitForCondition (ChannelCondition.EXIT_STATUS, Long.MAX_VALUE);

					// The status is written before waiting for the input pump, which is the
					// reverse of the sshj order.
					Integer exitStatus = sess.getExitStatus ();
					LOG.info ("exit status " + exitStatus);
					out.writeChar ('=');
					out.writeInt (exitStatus != null ? exitStatus : 1);
					out.flush ();

					LOG.info ("waiting for in-reading thread to finish");
					finishedIn.acquireUninterruptibly (1);
				}
				finally
				{
					sess.close ();
					trace.close ();
				}
			}
			finally
			{
				conn.close ();
			}
		}
	}

	/**
	 * The pump copies from the channel to the stream until stopped and signals completion through
	 * the semaphore.
	 */
	private static Runnable createInputPump(ReadableByteChannel inputChannel, OutputStream outputStream, Semaphore finished, boolean[] stopFlag)
	{
		return new SshInputPumpTask (outputStream, inputChannel, stopFlag, finished);
	}

	/**
	 * The kind character tags every record this pump writes, so the client can tell stdout ('o')
	 * from stderr ('e').
	 */
	private static Runnable createOutputPump(InputStream inputStream, DataOutputStream outputChannel, char kind, Semaphore finished)
	{
		return new SshOutputPumpTask (kind, inputStream, outputChannel, finished);
	}

}
