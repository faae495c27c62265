/*
 * Wraps an output stream so that each write is logged on the given channel before its bytes reach
 * the wrapped stream. Every write overload ends in the three-argument form, and close logs a stop
 * line before closing the wrapped stream.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Decorates an output stream capturing the bytes written to the stream
 * and logging a record of what was written.
 */
public class HexDumpOutputStream extends OutputStream {
    private final static char[] HEX = {'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
    private final OutputStream out;
    private final String channel;
    private final Log log;

    public HexDumpOutputStream(OutputStream out, String channel, long start, Log log) {
        this.out = out;
        this.channel = channel;
        this.log = log;
        log.debug("Start dumping " + channel + " near r" + start);
    }

    @Override
    public void write(int b) throws IOException {
        // A single byte goes through the array form so that it is logged the same way.
        write(new byte[] { (byte) b });
    }

    @Override
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // The dump is logged before the delegated write, so bytes are recorded even if that write
        // throws.
        log.debug("Dumping " + channel + ": " + dumpBytes(b, off, len));
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        log.debug("Stop dumping " + channel);
        out.close();
    }

    private static String dumpBytes(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; ++i) {
            byte c = b[i + off];
            // Masking with 0xff maps negative bytes to chars 128 to 255, e.g. -61 becomes char
            // 195.
            sb.append(isPrintable(c) ? String.valueOf((char) (c & 0xff)) : toHex(c));
        }
        return sb.toString();
    }

    private static boolean isPrintable(byte b) {
        // Only NUL, CR, LF and '$' are written as hex, e.g. '\n' becomes "0a".
        return b != 0 && b != '\r' && b != '\n' && b != '$';
    }

    private static String toHex(int b) {
        return new String(new char[] { HEX[b >> 4], HEX[b & 0xf] });
    }
}
