/*
 * Holds one user-defined external tool as a name, a command and an argument string, and turns the
 * newline-separated tool list stored under the registry's settings key into such definitions.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// a tool the user defined on Preferences > Tools: "name = command arguments";
// the arguments may hold ${repositoryRootPath} and ${repositoryName}
public final class ToolDef {

    private final String name;
    private final String command;
    private final String arguments;

    public ToolDef(@NotNull String name, @NotNull String command, @NotNull String arguments) {
        this.name = name;
        this.command = command;
        this.arguments = arguments;
    }

    @NotNull
    public static List<ToolDef> load(@NotNull ProviderSettings settings) {
        final List<ToolDef> defs = new ArrayList<>();
        final String tools = settings.get(ToolRegistry.KEY);
        for (String line : tools != null ? tools.split("\n") : new String[0]) {
            final int equals = line.indexOf('=');
            // Splits the text after '=' at the first run of whitespace, so "Term = xterm -e bash"
            // gives command "xterm" and arguments "-e bash"; a line without '=' gets index -1 and
            // is split whole, but the check below drops it.
            final String[] commandLine = line.substring(equals + 1).trim().split("\\s+", 2);
            // A line is kept only with at least one character before '=' and a non-empty command,
            // so blank lines and "=xterm" are skipped.
            if (equals > 0 && !commandLine[0].isEmpty()) {
                defs.add(new ToolDef(line.substring(0, equals).trim(), commandLine[0], commandLine.length > 1 ? commandLine[1] : ""));
            }
        }
        return defs;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getCommand() {
        return command;
    }

    @NotNull
    public String getArguments() {
        return arguments;
    }
}
