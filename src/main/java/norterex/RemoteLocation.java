package norterex;

import org.jetbrains.annotations.NotNull;

/** The URL of a remote repository, as written in the config. */
public final class RemoteLocation {
    private final String url;

    public RemoteLocation(@NotNull String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteLocation && ((RemoteLocation) o).url.equals(url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
