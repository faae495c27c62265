package norterex;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

/** Passes on at most {@code limit} bytes (all of them for a limit &lt;= 0) and drops the rest. */
class DiffOutputStream extends FilterOutputStream {
    private final int limit;
    private long written;

    DiffOutputStream(@NotNull OutputStream out, int limit) {
        super(out);
        this.limit = limit;
    }

    @Override
    public void write(int b) throws IOException {
        if (limit <= 0 || written < limit) {
            out.write(b);
        }
        written++;
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        int accepted = limit <= 0 ? len : (int)Math.max(0, Math.min(len, limit - written));
        if (accepted > 0) {
            out.write(b, off, accepted);
        }
        written += len;
    }
}
