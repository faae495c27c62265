package norterex;

import org.jetbrains.annotations.NotNull;

/** Renames one branch: first checks the new name (throwing with the reason if it can't be used), then renames. */
public interface BranchRenamer {
    void validate(@NotNull String newName) throws VetoException;

    void apply(@NotNull String newName) throws VetoException;
}
