package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The remotes selected in the Branches view. */
public final class RemoteSelection {
    private final List<RemoteEntry2> remotes;

    public RemoteSelection(@NotNull List<RemoteEntry2> remotes) {
        this.remotes = new ArrayList<>(remotes);
    }

    public boolean hasRemotes() {
        return !remotes.isEmpty();
    }

    /**
     * The selected remote named {@code name} (any one when null); with {@code unique} only when no other remote is
     * selected, with {@code gitOnly} only a Git remote (not an SVN one). Null when there is none.
     */
    @Nullable
    public RemoteEntry2 findRemote(@Nullable RemoteName name, boolean unique, boolean gitOnly) {
        List<RemoteEntry2> found = new ArrayList<>();
        for (RemoteEntry2 remote : remotes) {
            if ((name == null || name.equals(remote.getKey())) && (!gitOnly || remote.isPlain())) {
                found.add(remote);
            }
        }
        return found.isEmpty() || unique && remotes.size() > 1 ? null : found.get(0);
    }
}
