/*
 * Copies an input stream into a process's stdin chunk by chunk, and treats a failed write as the
 * process no longer wanting input; close shuts stdin.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Feeds data to a process's stdin; a process that stops reading simply ends the feed. */
final class ProcessInputPump implements OutputSink {
    private static final Logger log = LoggerFactory.getLogger("q.exec");
    private final OutputStream stdin;
    private final int bufferSize;

    ProcessInputPump(OutputStream stdin, int bufferSize) {
        this.stdin = stdin;
        this.bufferSize = bufferSize;
    }

    @Override
    public void read(InputStream in) throws IOException {
        // bufferSize must be positive: a negative size throws, and with zero, read returns 0 every
        // time and the loop never ends.
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            try {
                stdin.write(buffer, 0, n);
                // Flushing each chunk lets the process see it at once rather than when a buffer
                // fills.
                stdin.flush();
            } catch (IOException e) {
                // A failed write ends the feed quietly, while an IOException from reading in still
                // propagates to the caller.
                log.debug("process stopped reading its input: " + e.getMessage());
                return;
            }
        }
    }

    @Override
    public void finish() {
    }

    @Override
    public void close() {
        ProcessUtils.closeQuietly(stdin);
    }
}
