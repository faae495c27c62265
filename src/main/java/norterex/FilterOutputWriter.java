package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;

import org.jetbrains.annotations.NotNull;

/**
 * Where a filter process writes its output: the pipe the content reader reads from. Once the reader has closed its end,
 * the rest of the output is dropped instead of failing the filter.
 */
class FilterOutputWriter extends OutputStream {
    final FilterPipe owner;
    private final @NotNull PipedOutputStream out;

    FilterOutputWriter(FilterPipe owner, @NotNull PipedOutputStream out) {
        this.owner = owner;
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        if (owner.closedByStream) {
            return;
        }
        try {
            out.write(b);
        } catch (IOException e) {
            if (!owner.closedByStream) {
                throw e;
            }
        }
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        if (owner.closedByStream) {
            return;
        }
        try {
            out.write(b, off, len);
        } catch (IOException e) {
            if (!owner.closedByStream) {
                throw e;
            }
        }
    }

    @Override
    public void flush() throws IOException {
        if (!owner.closedByStream) {
            out.flush();
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
