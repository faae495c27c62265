/*
 * Hands a process fixed in-memory streams: byte buffers that capture stdout and stderr, and a
 * byte-array stdin, all set once in the constructor. Each getter returns the same object on every
 * call, so a caller reads output from the buffers it passed in.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

class CommandStreams implements ProcessStreams {
  final ByteArrayOutputStream stdout;
  final ByteArrayOutputStream stderr;
  final ByteArrayInputStream stdin;
  final PathspecCommand owner;

  CommandStreams(PathspecCommand owner, ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, ByteArrayInputStream stdin) {
    this.owner = owner;
    this.stdout = stdout;
    this.stderr = stderr;
    this.stdin = stdin;
  }

  @Override
  public OutputStream getStdout() {
    return this.stdout;
  }

  @Override
  public OutputStream getStderr() {
    return this.stderr;
  }

  @Override
  public InputStream getStdin() {
    return this.stdin;
  }
}
