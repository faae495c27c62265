/*
 * Reads at most the first 64 KB of a file once and derives three things from those bytes: the line
 * separator, a charset from a byte-order mark, and the content type. The content type comes from
 * the platform's probe, or from a guess when the probe returns null. The result is immutable.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** How a file on disk is read for its diff: content type, charset and line separator, from its first 64 KB. */
final class FileHandler {
    private final String contentType;
    private final Charset encoding;
    private final LineSeparator lineSeparator;

    private FileHandler(@NotNull String contentType, @NotNull Charset encoding, @NotNull LineSeparator lineSeparator) {
        this.contentType = contentType;
        this.encoding = encoding;
        this.lineSeparator = lineSeparator;
    }

    /** Null for what is not a readable regular file. */
    @Nullable
    static FileHandler of(@NotNull FileEntry file) {
        Path path = file.getPath();
        String text;
        String type;
        // Any IOException, such as a missing file or a directory, ends in null.
        try (InputStream in = Files.newInputStream(path)) {
            byte[] bytes = in.readNBytes(64 * 1024);
            // ISO-8859-1 maps each byte to exactly one char, so the checks below for CR, LF, NUL
            // and the byte-order mark see raw bytes whatever the real encoding is.
            text = new String(bytes, StandardCharsets.ISO_8859_1);
            type = Files.probeContentType(path);
        }
        catch (IOException e) {
            return null;
        }
        boolean crlf = text.contains("\r\n");
        // CRLF pairs are removed first so that only lone LF or CR remain. For example, "a\r\nb\nc"
        // finds both CRLF and LF, counts two kinds and gives MIXED.
        String rest = text.replace("\r\n", "");
        boolean lf = rest.indexOf('\n') >= 0, cr = rest.indexOf('\r') >= 0;
        LineSeparator separator = (crlf ? 1 : 0) + (lf ? 1 : 0) + (cr ? 1 : 0) > 1 ? LineSeparator.MIXED
                                  : crlf ? LineSeparator.CRLF : lf ? LineSeparator.LF : cr ? LineSeparator.CR : LineSeparator.NONE;
        // Bytes FE FF give UTF-16BE and FF FE give UTF-16LE; without either mark the charset is
        // UTF-8.
        Charset encoding = text.startsWith("\u00fe\u00ff") ? StandardCharsets.UTF_16BE
                           : text.startsWith("\u00ff\u00fe") ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8;
        if (type == null) {
            // A NUL byte marks the content as binary only for UTF-8, because UTF-16 text normally
            // contains NULs.
            type = encoding == StandardCharsets.UTF_8 && text.indexOf('\0') >= 0 ? "application/octet-stream" : "text/plain";
        }
        return new FileHandler(type, encoding, separator);
    }

    @NotNull
    String getContentType() {
        return contentType;
    }

    @NotNull
    Charset getEncoding() {
        return encoding;
    }

    @NotNull
    LineSeparator getLineSeparator() {
        return lineSeparator;
    }
}
