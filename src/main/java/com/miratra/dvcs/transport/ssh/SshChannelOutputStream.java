/*
 * Wraps an SSH session's output stream so that closing it also sends a CHANNEL_EOF packet,
 * addressed to the session's recipient channel, through the client's transport.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Message;
import net.schmizz.sshj.common.SSHPacket;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.transport.Transport;

class SshChannelOutputStream extends FilterOutputStream
{
	final SSHClient client;
	final Session session;
	final SshTransport transport;

	SshChannelOutputStream(SshTransport transport, OutputStream out, SSHClient client, Session session)
	{
		super (out);
		this.transport = transport;
		this.client = client;
		this.session = session;
	}

	@Override
	public void close() throws IOException
	{
		// The EOF packet is sent in finally, so the remote side learns that input has ended even
		// when closing the wrapped stream throws.
		try
		{
			super.close ();
		}
		finally
		{
			// signal end of input to the remote side
			Transport sshTransport = this.client.getTransport ();
			sshTransport.write (new SSHPacket (Message.CHANNEL_EOF).putUInt32 (this.session.getRecipient ()));
		}
	}
}
