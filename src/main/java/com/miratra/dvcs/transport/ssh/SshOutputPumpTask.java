/*
 * Reads an SSH stream in chunks of up to 8192 bytes and forwards each chunk to a DataOutputStream
 * as a frame tagged with a kind character, until end of stream. It then releases a semaphore for a
 * waiting thread.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

class SshOutputPumpTask implements Runnable
{
	final char kind;
	final InputStream input;
	final DataOutputStream output;
	final Semaphore finished;

	SshOutputPumpTask(char kind, InputStream input, DataOutputStream output, Semaphore finished)
	{
		this.kind = kind;
		this.input = input;
		this.output = output;
		this.finished = finished;
	}

	@Override
	public String toString()
	{
		return "ssh-to-" + this.kind;
	}

	@Override
	public void run()
	{
		final byte[] buf = new byte[8192];
		try
		{
			int n;
			for (n = this.input.read (buf);
				 n >= 0;
				 n = this.input.read (buf))
			{
				SshTransport.LOG.info ("from SSH server " + this.kind + " " + n);
				// Locking the output keeps each frame's header and payload together when several
				// tasks write to the same stream.
				synchronized (this.output)
				{
					// one frame: kind, length, payload
					this.output.writeChar (this.kind);
					// writeChar and writeShort each write two bytes, so a 300-byte read becomes
					// the kind, then 0x012C, then 300 payload bytes.
					this.output.writeShort (n);
					this.output.write (buf, 0, n);
					this.output.flush ();
				}
				SshTransport.LOG.info ("delegated to smartgitssh " + this.kind + " " + n);
			}
		}
		catch (IOException e)
		{
			SshTransport.LOG.error ("error reading ssh stream or writing to smartgitssh stream", e);
		}
		finally
		{
			this.finished.release ();
			SshTransport.LOG.info ("finished " + this.kind);
		}
	}
}
