package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// the user's external tools ("name = command line", one a line), kept in the settings, and the settings directory they live in
public final class ToolRegistry {

    static final String KEY = "tools.external";

    private final ViewSettings settings;
    private final Path settingsDirectory;

    public ToolRegistry(@NotNull ViewSettings settings, @NotNull Path settingsDirectory) {
        this.settings = settings;
        this.settingsDirectory = settingsDirectory;
    }

    @NotNull
    public Path getSettingsDirectory() {
        return settingsDirectory;
    }

    @NotNull
    public List<String> getTools() {
        String value = settings.getString(KEY, "");
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\n")));
    }

    public void setTools(@NotNull List<String> tools) {
        settings.setString(KEY, tools.isEmpty() ? null : String.join("\n", tools));
    }
}
