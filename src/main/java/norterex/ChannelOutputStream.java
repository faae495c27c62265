/*
 * Adapts a WritableByteChannel to an OutputStream: each write wraps the caller's bytes in a buffer
 * without copying them and calls channel.write until all of them are written. close is inherited
 * from OutputStream, so closing this stream does not close the channel.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import org.jetbrains.annotations.NotNull;

// writes to a (blocking) channel; closing the stream leaves the channel open for its owner
public final class ChannelOutputStream extends OutputStream {

    private final WritableByteChannel channel;

    public ChannelOutputStream(@NotNull WritableByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        // A single byte goes through the array path, and the cast keeps its low eight bits, as
        // OutputStream.write(int) requires.
        write(new byte[]{(byte)b}, 0, 1);
    }

    @Override
    public void write(@NotNull byte[] b, int off, int len) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(b, off, len);
        // A channel may write fewer bytes than remain in the buffer, so the loop repeats until the
        // buffer is empty.
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }
}
