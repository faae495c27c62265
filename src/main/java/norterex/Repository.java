package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab project, named by its full path ("group/subgroup/name").
 */
public final class Repository {
    private final String path;

    public Repository(@NotNull String path) {
        this.path = path;
    }

    @NotNull
    public String getPath() {
        return this.path;
    }

    @NotNull
    public String getDisplayName() {
        return this.path;
    }

    /** @return the API path of the project, "projects/" and the URL-encoded full path */
    @NotNull
    String getApiPath() {
        return "projects/" + URLEncoder.encode(this.path, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Repository && ((Repository) o).path.equalsIgnoreCase(this.path);
    }

    @Override
    public int hashCode() {
        return this.path.toLowerCase().hashCode();
    }

    @Override
    public String toString() {
        return this.path;
    }
}
