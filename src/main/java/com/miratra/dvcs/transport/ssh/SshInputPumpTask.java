/*
 * Copies bytes from a readable channel into an SSH-side output stream until the copier returns,
 * then closes that stream and releases a semaphore so a waiting thread knows this pump has ended.
 */
package com.miratra.dvcs.transport.ssh;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.util.concurrent.Semaphore;

import norterex.ChannelCopier;

class SshInputPumpTask implements Runnable
{
	final OutputStream output;
	final ReadableByteChannel input;
	/**
	 * A one-element array lets another thread change the flag that this task hands to the copier.
	 */
	final boolean[] stopFlag;
	final Semaphore finished;

	SshInputPumpTask(OutputStream output, ReadableByteChannel input, boolean[] stopFlag, Semaphore finished)
	{
		this.output = output;
		this.input = input;
		this.stopFlag = stopFlag;
		this.finished = finished;
	}

	@Override
	public String toString()
	{
		return "in-to-ssh ";
	}

	@Override
	public void run()
	{
		try
		{
			// Closing the output here ends the data flow toward the remote side once copying stops
			// or fails.
			try (OutputStream sshIn = this.output)
			{
				ChannelCopier.copy (this.input, this.output, this.stopFlag);
			}
			finally
			{
				SshTransport.LOG.info ("closing ssh input stream");
			}
		}
		catch (IOException e)
		{
			SshTransport.LOG.error (e, e);
		}
		finally
		{
			// The release sits in finally, so a waiter is freed even after an IOException.
			this.finished.release ();
			SshTransport.LOG.info ("in-reading thread finished");
		}
	}
}
