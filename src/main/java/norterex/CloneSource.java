package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** What to clone from: a URL or a local repository path, as the user entered it. */
public final class CloneSource {
    private final String location;

    public CloneSource(@NotNull String location) {
        this.location = location.trim();
    }

    /** the location as entered, or (for git) a local directory as its absolute path */
    @NotNull
    public String getLocation(boolean forGit) {
        if (forGit && !location.contains("://")) {
            Path path = PathUtils.parse(location);
            if (path != null && Files.isDirectory(path)) {
                return path.toAbsolutePath().normalize().toString();
            }
        }
        return location;
    }
}
