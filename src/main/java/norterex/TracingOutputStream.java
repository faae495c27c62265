/*
 * Hands each written byte or range to the trace channel and then to the wrapped stream.
 */
package norterex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

import com.miratra.dvcs.transport.ssh.TraceSession;

// records what is written to the trace channel
public final class TracingOutputStream extends FilterOutputStream {

    private final TraceSession.Channel trace;

    public TracingOutputStream(@NotNull OutputStream out, @NotNull TraceSession.Channel trace) {
        super(out);
        this.trace = trace;
    }

    @Override
    public void write(int b) throws IOException {
        // The cast keeps the low eight bits, which are the bits OutputStream.write(int) writes.
        trace.record(new byte[]{(byte)b}, 0, 1);
        out.write(b);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        // Writing the range straight to out traces it once, where FilterOutputStream's own version
        // would call write(int) per byte and trace each byte again.
        trace.record(b, off, len);
        out.write(b, off, len);
    }
}
