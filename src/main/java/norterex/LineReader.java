package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reads the output of an hg command line by line; the program's own hg commands print one token a line. */
public final class LineReader {
    private final String text;
    private int pos;

    public LineReader(@NotNull String text) {
        this.text = text;
    }

    /** The next line without its line end, null at the end of the output. */
    @Nullable
    public String readLine() {
        if (pos >= text.length()) {
            return null;
        }
        int end = text.indexOf('\n', pos);
        if (end < 0) {
            end = text.length();
        }
        String line = text.substring(pos, end);
        pos = end + 1;
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    @Nullable
    public String readNextLine() {
        return readLine();
    }

    @Nullable
    public String readString() {
        return readLine();
    }

    public int readInt() throws IOException {
        String token = readToken();
        try {
            return Integer.parseInt(token.trim());
        } catch (NumberFormatException ex) {
            throw new IOException("Expected a number, got '" + token + "'.");
        }
    }

    /** A commit hash; null for an empty token or hg's null revision (all zeros). */
    @Nullable
    public CommitId readCommitId() throws IOException {
        String token = readToken().trim();
        return token.isEmpty() || token.matches("0+") ? null : new CommitId(token);
    }

    /** Reads the next token (a whole line when {@code line}) and fails unless it is {@code expected}. */
    public void expect(@NotNull String expected, boolean line) throws IOException {
        String token = readToken();
        if (!expected.equals(line ? token : token.trim())) {
            throw new IOException("Expected '" + expected + "', got '" + token + "'.");
        }
    }

    /** Reads the next token if it is {@code expected}; otherwise leaves it and returns false. */
    public boolean tryExpect(@NotNull String expected, boolean line) {
        int mark = pos;
        String token = readLine();
        if (token != null && expected.equals(line ? token : token.trim())) {
            return true;
        }
        pos = mark;
        return false;
    }

    /** Skips the characters {@code ch} at the current position. */
    public void skip(char ch) {
        while (pos < text.length() && text.charAt(pos) == ch) {
            pos++;
        }
    }

    @NotNull
    private String readToken() throws IOException {
        String token = readLine();
        if (token == null) {
            throw new IOException("Unexpected end of output.");
        }
        return token;
    }
}
