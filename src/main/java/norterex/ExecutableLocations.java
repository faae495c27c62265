package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what a file chooser for an executable shows: its label, and the folder its file dialog starts in (where the executable is on PATH)
public class ExecutableLocations {

    private static final ExecutableLocations GIT = new ExecutableLocations("Git executable:", "git");

    private final String label;
    private final String name;

    protected ExecutableLocations(@NotNull String label, @NotNull String name) {
        this.label = label;
        this.name = name;
    }

    @NotNull
    public static ExecutableLocations getDefault() {
        return GIT;
    }

    @NotNull
    public String getLabel() {
        return label;
    }

    // the folder of the first PATH entry holding the executable, else null
    @Nullable
    public Path getStartFolder() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        String fileName = Platform.isWindows() ? name + ".exe" : name;
        for (String dir : path.split(java.io.File.pathSeparator)) {
            if (!dir.isEmpty() && Files.isRegularFile(Paths.get(dir, fileName))) {
                return Paths.get(dir);
            }
        }
        return null;
    }
}
