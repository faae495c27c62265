/*
 * Runnable that copies one input stream to an output stream and keeps any failure for the caller
 * to raise later through rethrowFailure. It releases an optional semaphore when the copy ends.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Semaphore;

public final class StreamPumper implements Runnable {

	private final String name;
	private final OutputStream output;
	private final Semaphore semaphore;
	private final InputStream input;

	private IOException failure;

	public StreamPumper( String name, InputStream input, OutputStream output, Semaphore semaphore ) {
		this.name = name;
		this.output = output;
		this.semaphore = semaphore;
		this.input = input;
	}

	@Override
	public void run()  {
		try {
			StreamUtils.copy( input, output );
		} catch( VcsException e ) {
			LoggerFactory.getLogger("core.assertions").error( e.getMessage(), e );
			failure = new IOException( e );
		} finally {
			if( semaphore != null ) {
				semaphore.release();
			}
			if( output != null ) {
				try {
					output.flush();
				} catch( IOException e ) {
				}
			}
		}
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * Only a VcsException from the copy is recorded, and it is rethrown here wrapped again as a
	 * VcsException.
	 */
	public void rethrowFailure() throws VcsException {
		if( failure != null ) {
			throw VcsException.wrap( failure );
		}
	}

	public void closeInput() {
		try {
			input.close();
		} catch( IOException e ) {
		}
	}

}
