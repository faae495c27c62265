/*
 * Holds a working tree, its configuration and a git locator, and runs git or configured commands
 * through the locator with the working tree as directory. getWorkingState runs git status and
 * parses its output. createFileReader looks up a filter's clean command and returns a reader that
 * feeds the file to that command, split into arguments by splitCommand. splitCommand tokenizes
 * shell-style and uses appendChar to put in the path for %f and a percent sign for %%.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A working tree with its configuration and git installation, for running the commands its configuration names (filter drivers, ...). */
public final class RepoContext {
    private final @NotNull Path workTree;
    private final @NotNull ConfigStore2 config;
    private final @NotNull RepoLocator locator;

    public RepoContext(@NotNull Path workTree, @NotNull ConfigStore2 config, @NotNull RepoLocator locator) {
        this.workTree = workTree;
        this.config = config;
        this.locator = locator;
    }

    public @NotNull Path getWorkTree() {
        return workTree;
    }

    public @NotNull ConfigStore2 getConfig() {
        return config;
    }

    public @NotNull RepoLocator getLocator() {
        return locator;
    }

    /** HEAD's branch and its upstream (`git status --porcelain=v2 --branch`); null when git fails. */
    public @Nullable WorkingState getWorkingState() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            List<String> line = List.of(locator.getCommand(), "status", "--porcelain=v2", "--branch", "--untracked-files=no"); //NON-NLS
            // Any non-zero exit gives null, and the error output is discarded.
            if (locator.run(line, workTree, out, new ByteArrayOutputStream(), null, false, CancelFlag.NONE, OutputMode.DEFAULT) != 0) {
                return null;
            }
        } catch (GitException2 e) {
            return null;
        }
        return WorkingState.parse(out.toString(StandardCharsets.UTF_8));
    }

    /** A reader that runs the file through the clean command of its filter driver ({@code filter.<driver>.clean}); as on disk if there is none. */
    public @NotNull LogReader createFileReader(@NotNull Range path, @NotNull Path file, @NotNull String filter, @Nullable Logger logger) {
        // Null means no clean command is configured, so the file is read unchanged.
        String command = config.getString("filter", filter, "clean"); //NON-NLS
        if (command == null) {
            return new PathLogReader(file);
        }
        // The command runs only when this lambda is called, and it runs again on every call.
        return () -> {
            if (logger != null) {
                logger.debug(path + ": clean filter '" + command + "'"); //NON-NLS
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            List<String> line = splitCommand(command, path);
            int exit;
            // The file is streamed to the command as its standard input and closed once run
            // returns.
            try (InputStream in = Files.newInputStream(file)) {
                exit = locator.run(line, workTree, out, err, in, true, CancelFlag.NONE, OutputMode.DEFAULT);
            }
            // The error text is trimmed into the exception message.
            if (exit != 0) {
                throw new GitException2("The clean filter '" + command + "' failed for " + path + ": " + err.toString(StandardCharsets.UTF_8).trim()); //NON-NLS
            }
            // The command's whole output is held in memory before it is returned.
            return new ByteArrayInputStream(out.toByteArray());
        };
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
            // Inside single quotes every character is literal, so '%f' stays the two characters %f
            // with no path put in.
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
                    // appendChar has already used both characters of %f or %%, so the second one
                    // is skipped. For example, x%%f gives x%f, not x followed by the path.
                    if (c == '%' && i + 1 < commandLine.length() && (commandLine.charAt(i + 1) == 'f' || commandLine.charAt(i + 1) == '%')) {
                        i++;
                    }
                }
            } else if (c == '\'' || c == '"') {
                // inToken is set so that an empty pair of quotes, "", still yields an empty
                // argument.
                quote = c;
                inToken = true;
            } else if (Character.isWhitespace(c)) {
                // Only the first whitespace after a token ends it, so runs of whitespace and
                // leading whitespace add no empty arguments.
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
        // A quote that is never closed still yields its collected text as the last argument.
        if (inToken) {
            tokens.add(token.toString());
        }
        return tokens;
    }

    /**
     * This only looks at the next character and does not advance i; the caller must skip it after
     * %f or %%.
     */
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
