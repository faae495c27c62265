/*
 * Singleton OutputStream that drops every byte written to it; the private constructor leaves
 * INSTANCE as its only object.
 */
package norterex;

import java.io.OutputStream;

import org.jetbrains.annotations.NotNull;

// an output stream that discards everything
public final class NullOutput extends OutputStream {

    public static final NullOutput INSTANCE = new NullOutput();

    private NullOutput() {
    }

    @Override
    public void write(int b) {
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) {
    }
}
