/*
 * Feeds git process output to a progress monitor one line at a time. Each of the two output
 * streams buffers bytes until a line break, then passes the decoded text to onOutput (stdout) or
 * onError (stderr). Stdin is always an empty stream. Writes and close are synchronized per stream,
 * so two threads never touch one buffer at the same moment. Closing a stream flushes a last line
 * that has no break.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/** Streams that hand each line git prints to a monitor: stdout to onOutput, stderr to onError; no stdin. */
class MonitorStreams implements ProcessStreams {
    private final OutputStream stdout;
    private final OutputStream stderr;

    MonitorStreams(@NotNull ProgressMonitor3 monitor) {
        this.stdout = new LineStream(monitor, false);
        this.stderr = new LineStream(monitor, true);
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
        return InputStream.nullInputStream();
    }

    // stdout: one call per line; stderr: also split at the \r git uses to redraw progress lines, empty ones dropped
    private static final class LineStream extends OutputStream {
        private final ProgressMonitor3 monitor;
        private final boolean errors;
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        LineStream(ProgressMonitor3 monitor, boolean errors) {
            this.monitor = monitor;
            this.errors = errors;
        }

        @Override
        public synchronized void write(int b) {
            // Because && binds tighter than ||, a \r ends a line only on stderr. On stdout it
            // stays in the buffer and is removed later if it ends the line.
            if (b == '\n' || b == '\r' && errors) {
                // On stdout, a line ended by \n reaches the monitor even when empty: "a\n\nb\n"
                // gives "a", "", "b".
                flushLine(b == '\n');
            } else {
                line.write(b);
            }
        }

        @Override
        public synchronized void close() {
            flushLine(false);
        }

        private void flushLine(boolean keepEmpty) {
            // Empty buffers are always dropped on stderr. On stdout they are dropped only when
            // flushed by close, so closing right after a final \n reports nothing more.
            if (line.size() == 0 && (errors || !keepEmpty)) {
                return;
            }
            // The bytes are decoded only once the whole line is buffered, so a multi-byte UTF-8
            // character written byte by byte still decodes correctly.
            String text = line.toString(StandardCharsets.UTF_8);
            line.reset();
            if (errors) {
                monitor.onError(text);
            } else {
                // Strips one trailing \r, so a CRLF line "ok\r\n" arrives as "ok"; stderr text is
                // passed on as is.
                monitor.onOutput(text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
            }
        }
    }
}
