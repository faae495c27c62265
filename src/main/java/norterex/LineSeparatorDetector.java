package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Line separators in text: keeps them out of log lines. */
public final class LineSeparatorDetector {
    private LineSeparatorDetector() {
    }

    /**
     * The text with its line separators made visible (escaped as \r and \n) or, without {@code escape}, replaced by
     * spaces, so that text from outside can't forge log lines.
     */
    @NotNull
    public static String mask(@Nullable String text, boolean escape) {
        if (text == null) {
            return "null";
        }
        return escape ? text.replace("\r", "\\r").replace("\n", "\\n") : text.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * The line separator git writes the file with into the working tree: its {@code eol} attribute (when
     * {@code checkAttributes}), else {@code core.autocrlf} / {@code core.eol}.
     */
    @NotNull
    public static LineSeparator detect(@NotNull RefKeyPath key, boolean checkAttributes, @NotNull ExecutionEnvironment environment) throws IOException {
        if (checkAttributes) {
            String eol = git(key, environment, "check-attr", "eol", "--", key.getRange().toString());
            if (eol.endsWith(": crlf")) {
                return LineSeparator.CRLF;
            }
            if (eol.endsWith(": lf")) {
                return LineSeparator.LF;
            }
        }
        if ("true".equals(git(key, environment, "config", "core.autocrlf"))) {
            return LineSeparator.CRLF;
        }
        String coreEol = git(key, environment, "config", "core.eol");
        return "crlf".equals(coreEol) || "native".equals(coreEol) && java.io.File.separatorChar == '\\' ? LineSeparator.CRLF : LineSeparator.LF;
    }

    @NotNull
    private static String git(@NotNull RefKeyPath key, @NotNull ExecutionEnvironment environment, @NotNull String... args) throws IOException {
        java.util.List<String> command = new java.util.ArrayList<>(java.util.List.of("git"));
        command.addAll(java.util.List.of(args));
        ProcessBuilder builder = new ProcessBuilder(command).directory(key.getRepo().getPath().toFile()).redirectErrorStream(true);
        builder.environment().putAll(environment.getVariables());
        Process process = builder.start();
        String output = new String(process.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).trim();
        try {
            process.waitFor();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return output;
    }
}
