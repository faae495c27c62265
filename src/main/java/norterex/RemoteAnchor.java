package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RemoteAnchor implements LogAnchor {
    private final RemoteName remote;

    RemoteAnchor(@NotNull RemoteName remote) {
        this.remote = remote;
    }

    @Override
    public String getName() {
        return this.remote.getName();
    }

    @Override
    public String getUri() {
        return "remote://" + this.remote.getName();
    }

    @Override
    public final String toString() {
        return this.getUri();
    }

    @Override
    public final int hashCode() {
        return this.remote.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        // An exact class match is required, so a subclass instance never equals a plain
        // RemoteAnchor, even when both wrap the same remote.
        if (o == null || o.getClass() != this.getClass()) {
            return false;
        }
        RemoteAnchor other = (RemoteAnchor)o;
        return Objects.equals(this.remote, other.remote);
    }
}
