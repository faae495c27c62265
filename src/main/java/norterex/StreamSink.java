package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a process stream into an OutputStream as the data comes, and closes it at the end. */
final class StreamSink implements OutputSink {
    private final OutputStream out;

    StreamSink(OutputStream out) {
        this.out = out;
    }

    @Override
    public void read(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
            out.flush();
        }
    }

    @Override
    public void finish() {
        try {
            out.flush();
        } catch (IOException ignored) {
            // the target is gone; nothing left to deliver
        }
    }

    @Override
    public void close() {
        ProcessUtils.closeQuietly(out);
    }
}
