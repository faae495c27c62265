package norterex;

import org.jetbrains.annotations.NotNull;

/** A file added or deleted (with its blob), which rename detection may pair with another. */
public final class RenameCandidate {
    @NotNull
    private final String path;
    @NotNull
    private final CommitId id;
    @NotNull
    private final CandidateType type;

    public RenameCandidate(@NotNull String path, @NotNull CommitId id, @NotNull CandidateType type) {
        this.path = path;
        this.id = id;
        this.type = type;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @NotNull
    public CommitId getId() {
        return id;
    }

    @NotNull
    public CandidateType getType() {
        return type;
    }

    @Override
    public String toString() {
        return type + " " + path;
    }
}
