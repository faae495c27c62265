/*
 * Passes reads through to the wrapped stream and hands the bytes actually read to the trace
 * channel.
 */
package norterex;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

import com.miratra.dvcs.transport.ssh.TraceSession;

// records what is read to the trace channel
public final class TracingInputStream extends FilterInputStream {

    private final TraceSession.Channel trace;

    public TracingInputStream(@NotNull InputStream in, @NotNull TraceSession.Channel trace) {
        super(in);
        this.trace = trace;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // The -1 of end of stream is not recorded.
        if (b >= 0) {
            trace.record(new byte[]{(byte)b}, 0, 1);
        }
        return b;
    }

    @Override
    public int read(@NotNull byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        trace.record(b, off, n);
        return n;
    }
}
