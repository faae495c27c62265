package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A repository key with the status and HEAD last seen of the repository. */
public class RepoKeyInfo extends RepoKey {
    @NotNull
    private final RepoStatus status;
    @Nullable
    private final CommitId headRef;

    public RepoKeyInfo(@NotNull Path path, @NotNull RepoStatus status, @Nullable CommitId headRef) {
        super(path);
        this.status = status;
        this.headRef = headRef;
    }

    @NotNull
    public RepoStatus getStatus() {
        return status;
    }

    @Nullable
    public CommitId getHeadRef() {
        return headRef;
    }
}
