package norterex;

import org.jetbrains.annotations.NotNull;

/** A remote as the Log shows it; a pseudo remote stands for something that is not a Git remote and takes no ref operations. */
public final class RepoRemote {
    @NotNull
    private final RemoteName remoteName;
    private final boolean pseudo;

    public RepoRemote(@NotNull RemoteName remoteName, boolean pseudo) {
        this.remoteName = remoteName;
        this.pseudo = pseudo;
    }

    @NotNull
    public RemoteName getRemoteName() {
        return remoteName;
    }

    public boolean isPseudo() {
        return pseudo;
    }

    @Override
    public String toString() {
        return remoteName.getName() + (pseudo ? " (pseudo)" : "");
    }
}
