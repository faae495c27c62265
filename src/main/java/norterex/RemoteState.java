package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** The remotes of a repository whose default branch is known locally (`refs/remotes/<remote>/HEAD`). */
public final class RemoteState {
    private final Set<RemoteName> remoteNames;

    public RemoteState(@NotNull Set<RemoteName> remoteNames) {
        this.remoteNames = remoteNames;
    }

    @NotNull
    public Set<RemoteName> getRemoteNames() {
        return Collections.unmodifiableSet(remoteNames);
    }
}
