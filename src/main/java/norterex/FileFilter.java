package norterex;

import org.jetbrains.annotations.NotNull;

// a file type offered by a file dialog: its description and its name pattern ("*.exe")
public final class FileFilter {

    private final String description;
    private final String pattern;

    public FileFilter(@NotNull String description, @NotNull String pattern) {
        this.description = description;
        this.pattern = pattern;
    }

    @NotNull
    public String getDescription() {
        return description;
    }

    @NotNull
    public String getPattern() {
        return pattern;
    }
}
