package norterex;

import java.io.OutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.util.SVNDebugLogAdapter;
import org.tmatesoft.svn.util.SVNLogType;

public class TimestampedLog extends SVNDebugLogAdapter implements Log {
    /**
     * SimpleDateFormat is not thread-safe, so every use locks on this shared instance.
     */
    private static final DateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private final PrintStream out;
    private final long startMillis;

    public TimestampedLog(PrintStream out, long startMillis) {
        this.out = out;
        this.startMillis = startMillis;
    }

    public void log(SVNLogType svnLogType, Throwable throwable, Level level) {
        logLine(throwable.getMessage(), throwable);
    }

    public void log(SVNLogType svnLogType, String s, Level level) {
        logLine(s, null);
    }

    public void log(SVNLogType svnLogType, String s, byte[] bytes) {
        if (out == null) {
            return;
        }
        // CR and LF become spaces so the payload stays on one log line; the bytes decode with the
        // platform charset.
        logLine(s + ": '" + new String(bytes).replace('\n', ' ').replace('\r', ' ') + "'", null);
    }

    /*
     * Log streams are only handed out while there is a print stream to log to; they log a hex dump of the protocol bytes too.
     */
    @Override
    public @Nullable OutputStream createInputLogStream() {
        return out != null ? new HexDumpOutputStream(super.createInputLogStream(), "input", 0, this) : null;
    }

    @Override
    public @Nullable OutputStream createOutputLogStream() {
        return out != null ? new HexDumpOutputStream(super.createOutputLogStream(), "output", 0, this) : null;
    }

    @Override
    public void debug(@NotNull String message) {
        logLine(message, null);
    }

    @Override
    public void info(@NotNull String message) {
        logLine(message, null);
    }

    public void logLine(String message, Throwable error) {
        if (out == null) {
            return;
        }
        message = maskAuthorization(message);
        long time = System.currentTimeMillis();
        // Elapsed millis are right-aligned to 9 columns, e.g. 1234 gives "     1234"; longer
        // values pass through unpadded.
        String ts = padStringAt(String.valueOf(time - startMillis), 9, 0, ' ');
        String stamp;
        synchronized (TIMESTAMP_FORMAT) {
            stamp = TIMESTAMP_FORMAT.format(new Date(time));
        }
        // The identity hash tells apart threads that share a name.
        out.println(stamp + " " + ts +
                " [" + Thread.currentThread().getName() + identityTag(Thread.currentThread()) + "] " +
                message);
        if (error != null) {
            error.printStackTrace(out);
        }
        // Flushing per line means each entry reaches the stream without waiting on a buffer.
        out.flush();
    }


    /**
     * If the string contains an Authorization: Basic header string with base64 encoded credentials
     * then the credentials are obscured.
     */
    private static String maskAuthorization(String leader) {
        // Matching runs on the lower-cased copy, so header and scheme are found in any case; the
        // indexes found there are then applied to the original text.
        final String Authorization = "authorization:";
        final String Basic = "basic";
        String lc = leader == null ? "" : leader.toLowerCase();
        if (!lc.contains(Authorization)) {
            return leader;
        }
        // Only the first Authorization header in the message is masked.
        int a = lc.indexOf(Authorization);
        int b = a + Authorization.length();
        if (!lc.substring(b).trim().startsWith(Basic)) {
            return leader;
        }
        // The trimmed remainder starts with "basic", so this finds that word; b then moves past it
        // and any following spaces.
        b = lc.indexOf(Basic, b) + Basic.length();
        while (b < lc.length() && lc.charAt(b) == ' ') {
            ++b;
        }
        // If nothing follows the scheme, there is no credential to mask.
        if (b == lc.length()) {
            return leader;
        }
        // The credential token ends at the next space or at the end of the string.
        int end = lc.indexOf(' ', b);
        if (end < 0) {
            end = lc.length();
        }
        int e = end - 1;
        String result = leader.substring(0, b);
        // Each credential char becomes one X, so the length is kept: "Authorization: Basic abc123
        // x" gives "Authorization: Basic XXXXXX x".
        result += padString("", e - b + 1, 'X');
        result += leader.substring(e + 1);
        return result;
    }

    /**
     * Pads the string so that its length equals the requested length by appending the requested
     * padding character until the string is the requested length.
     */
    private static String padString(String s, int requiredLength, char c) {
        // A longer string is returned unchanged as well, since padding never truncates.
        if (s.length() == requiredLength) {
            return s;
        }

        StringBuffer b = new StringBuffer(requiredLength);
        b.append(s);
        padBuffer(b, requiredLength, c);
        return b.toString();
    }

    /**
     * Pads the string so that its length equals the requested length by inserting the requested
     * padding character at the requested position until the string is the requested length.
     */
    private static String padStringAt(String s, int requiredLength, int padPosition, char c) {
        if (s.length() == requiredLength) {
            return s;
        }

        StringBuffer b = new StringBuffer(requiredLength);
        b.append(s);
        padBufferAt(b, requiredLength, padPosition, c);
        return b.toString();
    }

    /**
     * Pads supplied buffer at end so that its length equals the requested length by appending the
     * requested padding character until the string is the requested length. The supplied string buffer is returned.
     */
    private static StringBuffer padBuffer(StringBuffer b, int requiredLength, char c) {
        // -1 lies outside any buffer, so this always appends.
        return padBufferAt(b, requiredLength, -1, c);
    }

    /**
     * Pads supplied buffer at given position so that its length equals the requested length by
     * inserting the requested padding character until the string is the requested length; a position
     * outside the buffer appends instead. The supplied string buffer is returned.
     */
    private static StringBuffer padBufferAt(StringBuffer b, int requiredLength, int padPosition, char c) {
        b.ensureCapacity(requiredLength);
        if (padPosition < 0 || padPosition >= b.length()) {
            while (b.length() < requiredLength) {
                b.append(c);
            }
        }
        else {
            while (b.length() < requiredLength) {
                b.insert(padPosition, c);
            }
        }
        return b;
    }

    private static String identityTag(Object o) {
        return "@" + Integer.toHexString(System.identityHashCode(o)).toUpperCase();
    }

}
