package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** LFS > Lock: {@code git lfs lock <path>} locks the selected files on the LFS server. */
public final class LfsLockFactory extends LfsJobFactory {
    public LfsLockFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Lock (LFS)");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !selection.getSelectedFiles().isEmpty();
    }

    @Override
    @NotNull
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        return perFile("lock", selection);
    }
}
