/*
 * Holds the output and error streams a process writes to. It gives the process an empty input, so
 * reads see end of stream at once.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/** A process's stdout and stderr streams; the process gets no input. */
class OutputStreamPair implements ProcessStreams {
    private final @NotNull OutputStream stdout;
    private final @NotNull OutputStream stderr;

    OutputStreamPair(@NotNull OutputStream stdout, @NotNull OutputStream stderr) {
        this.stdout = stdout;
        this.stderr = stderr;
    }

    @Override
    public OutputStream getStdout() {
        return stdout;
    }

    @Override
    public OutputStream getStderr() {
        return stderr;
    }

    @Override
    public InputStream getStdin() {
        // A new empty stream on each call.
        return new ByteArrayInputStream(new byte[0]);
    }
}
