/*
 * Stores the chosen executable's path as a string under one settings key and reads it back as a
 * Path.
 */
package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the Git executable chosen in the preferences (none: the "git" found on the PATH)
public final class GitExecutableSettings {

    private static final String KEY = "executables.git";

    private final ViewSettings settings;

    public GitExecutableSettings(@NotNull ViewSettings settings) {
        this.settings = settings;
    }

    @Nullable
    public Path getGitExecutable() {
        String path = settings.getString(KEY, null);
        // A missing value and an empty string both read back as null.
        return path != null && !path.isEmpty() ? Paths.get(path) : null;
    }

    public void setGitExecutable(@Nullable Path executable) {
        // Null is stored as null, so clearing the setting reads back as null through
        // getGitExecutable.
        settings.setString(KEY, executable != null ? executable.toString() : null);
    }
}
