package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The files the program runs outside repositories (chosen in the preferences) and their permissions. */
final class FileServices {

    private final ViewSettings settings;
    private final Permissions permissions = new Permissions();

    FileServices(@NotNull ViewSettings settings) {
        this.settings = settings;
    }

    /** The file of the type; null: none chosen (git is then the one found on the PATH). */
    @Nullable
    Path getFile(@NotNull FileType type) {
        return switch (type) {
            case EXECUTABLE -> new GitExecutableSettings(settings).getGitExecutable();
        };
    }

    @NotNull
    Permissions getPermissions() {
        return permissions;
    }

    /** Gives the files the permissions their type needs. */
    final class Permissions {

        /** Makes the file of the type executable; a failure is shown in the window of ui. */
        void apply(@NotNull FileType type, @NotNull UiContext ui) {
            final Path file = getFile(type);
            if (file == null) {
                return;
            }
            try {
                if (!FileModes.setExecutable(file, true)) {
                    MessageBox.showError("dgNotExecutable", "Make Executable", "The file system of " + file + " has no executable permission.", null, false, ui);
                }
            }
            catch (GitException2 e) {
                MessageBox.showError("dgNotExecutable", "Make Executable", e.getMessage(), null, false, ui);
            }
        }
    }
}
