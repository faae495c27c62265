package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;

import org.jetbrains.annotations.NotNull;

public final class ChannelCopier {

    private ChannelCopier() {
    }

    // copies until the channel ends or stopFlag[0] is set; what is read is passed on (flushed) at once
    public static void copy(@NotNull ReadableByteChannel in, @NotNull OutputStream out, @NotNull boolean[] stopFlag) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(8192);
        while (!stopFlag[0]) {
            buffer.clear();
            int n = in.read(buffer);
            if (n < 0) {
                break;
            }
            if (n > 0) {
                out.write(buffer.array(), 0, n);
                out.flush();
            }
        }
    }
}
