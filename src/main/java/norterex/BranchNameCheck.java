package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Refuses a new local branch name that git can't use or that a branch of the repository already has. */
final class BranchNameCheck {
    private BranchNameCheck() {
    }

    static void check(@NotNull String name, @NotNull ActionContext context) throws VetoException {
        final BranchName branch = BranchName.of(name);
        if (!branch.isLocal() || name.startsWith("-") || !BranchName.isValid(branch.getFullName())) {
            throw new VetoException("'" + name + "' is not a valid branch name.");
        }
        if (context instanceof RefModel && ((Set) ((RefModel) context).getRefNames()).contains(branch.getFullName())) {
            throw new VetoException("A branch named '" + name + "' already exists.");
        }
    }
}
