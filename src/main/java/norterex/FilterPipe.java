/*
 * Runs an external filter command on a background task and gives the caller the read end of a pipe
 * that receives the command's output. Call filter once, read the returned stream, then call close.
 * close shuts the read end, waits for the task's completion signal, then rethrows any failure the
 * task recorded. The caller's thread and the task share the failure collector, the signals and the
 * volatile flags.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Runs an external filter command on a content stream and exposes its output as a piped input stream.
 */
class FilterPipe implements CancelFlag
{
	private final PipedInputStream pipeIn;
	final PipedOutputStream pipeOut;

	private final TaskRunner executor;
	private final RepoLocator filterRunner;
	private final Signal outputDone;
	final Signal readyLatch;
	private final ResultCollector failure;

	private final List command;
	private final Path workDir;
	private final Range path; // for error messages only

	private volatile boolean closed;
	private volatile boolean finished;
	private volatile Throwable error;
	private volatile boolean succeeded;

	// set once the consumer closes the input side of the pipe
	volatile boolean closedByStream;
	
	public FilterPipe(Path workDir, Range path, List command, TaskRunner executor, RepoLocator filterRunner) throws IOException
	{
		this.command = command;
		this.workDir = workDir;
		this.path = path;
		this.pipeIn = new FilterPipeInput(this);
		this.pipeOut = new PipedOutputStream(pipeIn);
		this.outputDone = new Signal(false);
		this.readyLatch = new Signal(false);
		this.failure = new ResultCollector();
		this.executor = executor;
		this.filterRunner = filterRunner;
	}

	/**
	 * The runner receives this pipe as its cancel flag, so cancellation is reported once close has
	 * shut the read end.
	 */
	@Override
	public boolean isCancelled()
	{
		return finished;
	}

	@Override
	public void setCancellable(boolean newState)
	{
		// nothing
	}

	// not thread-safe!
	public InputStream filter(final InputStream source)
	{
		// A nonzero exit code becomes a GitException2 that carries the error output and is held
		// for close to rethrow. Error output from a successful run is only logged at debug level.
		executor.execute(() -> {
			try {
				ByteArrayOutputStream error = new ByteArrayOutputStream();
				int exitCode = filterRunner.run(command, workDir, new FilterOutputWriter(this, pipeOut), error, source, true, this, OutputMode.DEFAULT);
				
				String out;
				if (error.size() > 0)
					out = new String(error.toByteArray(), StandardCharsets.UTF_8);
				else 
					out = "";
				if (exitCode != 0)
					throw new GitException2("Failed to retrieve contents for " + path.getPath(), out);
				else if (out.length() > 0)
					FilteredContentAccess.log.debug(out);
				
			} catch (GitException2 e) {
				failure.set(e);
				// Closing the write side lets the reader reach end of stream instead of blocking
				// for output that will never come.
				closeOutput(pipeOut);
			} finally {
				// Released on every outcome so that the await in close cannot hang.
				outputDone.release();
			}
		});

		return pipeIn;
	}

	public void markSucceeded()
	{
		this.succeeded = true;
	}

	public void setError(Throwable t)
	{
		this.error = t;
	}

	@SneakyThrows
	public void close()
	{
		// This is skipped when the task has already closed the write side after a failure.
		if (!closed) {
			ProcessUtils.closeQuietly((Closeable) pipeIn);
			// PipedInputStream waits on its own monitor, so notifying it wakes a writer blocked on
			// a full buffer, which then finds the pipe closed.
			synchronized (pipeIn) {
				pipeIn.notifyAll();
			}
			finished = true;
		}

		readyLatch.release();
		// Waiting for the task ensures the failure collector holds its final value before it is
		// read.
		outputDone.await();

		GitException2 outerException = (GitException2) failure.get();
		if (outerException == null)
			return;
		// An authentication failure is ignored once the consumer has finished successfully.
		if (outerException instanceof AuthException && succeeded)
			return;
		
		if (error != null) {
			ErrorUtils.addSuppressed(outerException, error);
		}
		throw outerException;
	}

	private void closeOutput(PipedOutputStream out)
	{
		ProcessUtils.closeQuietly(out);

		this.closed = true;
	}
}
