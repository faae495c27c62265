package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// a tool the user defined: "tool.<n>.name", "tool.<n>.command" and "tool.<n>.arguments" (n = 1, 2, ...);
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
        for (int n = 1; ; n++) {
            final String name = settings.get("tool." + n + ".name");
            final String command = settings.get("tool." + n + ".command");
            if (name == null || command == null) {
                return defs;
            }
            final String arguments = settings.get("tool." + n + ".arguments");
            defs.add(new ToolDef(name, command, arguments != null ? arguments : ""));
        }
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
