/*
 * Wraps a process's output so that reading also watches the process. When a read reaches end of
 * stream, it waits for the process and turns a nonzero exit into an IOException. close closes the
 * stream, then gives a live process up to five seconds to exit before destroying it. skip,
 * available and the mark calls are passed straight to the stream without checking the exit code.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class ProcessInputStream extends InputStream {
  private final InputStream stream;
	private final Process process;
  /**
   * Stays -1 until a read reaches end of stream and waitFor returns.
   */
  private int exitCode;

  public ProcessInputStream(InputStream stream, Process process) {
    this.stream = stream;
    this.process = process;
    this.exitCode = -1;
   
  }

  @Override
  public int read() throws IOException {
    int result = this.stream.read();
    this.checkExitCode(result);
    return result;
  }

  @Override
  public int read(byte[] b) throws IOException {
    int result = this.stream.read(b);
    this.checkExitCode(result);
    return result;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    int result = this.stream.read(b, off, len);
    this.checkExitCode(result);
    return result;
  }

  @Override
  public long skip(long n) throws IOException {
    return this.stream.skip(n);
  }

  @Override
  public int available() throws IOException {
    return this.stream.available();
  }

  @Override
  public void close() throws IOException {
    this.stream.close();

    try {
      if(this.process.isAlive()) {
				boolean finished = this.process.waitFor(5L, TimeUnit.SECONDS);
				if(!finished) {
          this.process.destroy();
        }
      }

    } catch (InterruptedException e) {
      throw new IOException(e);
    }
  }

  @Override
  public void mark(int readlimit) {
    this.stream.mark(readlimit);
  }

  @Override
  public void reset() throws IOException {
    this.stream.reset();
  }

  @Override
  public boolean markSupported() {
    return this.stream.markSupported();
  }

  /**
   * Acts only on a negative read result; a zero-byte read returns 0 and is not checked. waitFor
   * blocks until the process exits. Both an interruption and a nonzero exit are rethrown as the
   * cause of an IOException.
   */
  private void checkExitCode(int result) throws IOException {
    if(result < 0) {
      try {
        this.exitCode = this.process.waitFor();
        if(this.exitCode != 0) {
          throw new ErrorCodeException(this.exitCode, "Process finished with non-zero exit code: " + this.exitCode);
        }
      } catch (InterruptedException e) {
        throw new IOException(e);
      } catch (ErrorCodeException e) {
        throw new IOException(e);
      }
    }

  }
}
