package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Helpers for the commands a repository's configuration names (filter drivers, ...). */
public final class RepoContext {
    private RepoContext() {
    }

    /**
     * Splits a configured command line into its arguments as a POSIX shell would (quotes, backslashes) and puts the
     * file's path where the command says {@code %f} ({@code %%} is a percent sign).
     */
    public static @NotNull List<String> splitCommand(@NotNull String commandLine, @NotNull Range path) {
        List<String> tokens = new ArrayList<>();
        StringBuilder token = new StringBuilder();
        boolean inToken = false;
        char quote = 0;
        for (int i = 0; i < commandLine.length(); i++) {
            char c = commandLine.charAt(i);
            if (quote == '\'') {
                if (c == '\'') {
                    quote = 0;
                } else {
                    token.append(c);
                }
            } else if (c == '\\' && i + 1 < commandLine.length() && (quote == 0 || "\"\\$`".indexOf(commandLine.charAt(i + 1)) >= 0)) {
                token.append(commandLine.charAt(++i));
                inToken = true;
            } else if (quote == '"') {
                if (c == '"') {
                    quote = 0;
                } else {
                    appendChar(token, commandLine, i, path);
                    if (c == '%' && i + 1 < commandLine.length() && (commandLine.charAt(i + 1) == 'f' || commandLine.charAt(i + 1) == '%')) {
                        i++;
                    }
                }
            } else if (c == '\'' || c == '"') {
                quote = c;
                inToken = true;
            } else if (Character.isWhitespace(c)) {
                if (inToken) {
                    tokens.add(token.toString());
                    token.setLength(0);
                    inToken = false;
                }
            } else {
                appendChar(token, commandLine, i, path);
                if (c == '%' && i + 1 < commandLine.length() && (commandLine.charAt(i + 1) == 'f' || commandLine.charAt(i + 1) == '%')) {
                    i++;
                }
                inToken = true;
            }
        }
        if (inToken) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    private static void appendChar(StringBuilder token, String commandLine, int i, Range path) {
        char c = commandLine.charAt(i);
        if (c == '%' && i + 1 < commandLine.length() && commandLine.charAt(i + 1) == 'f') {
            token.append(path.getPath());
        } else if (c == '%' && i + 1 < commandLine.length() && commandLine.charAt(i + 1) == '%') {
            token.append('%');
        } else {
            token.append(c);
        }
    }
}
