package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** LFS > Unlock: {@code git lfs unlock <path>} releases the locks of the selected files on the LFS server. */
public final class LfsUnlockFactory extends LfsJobFactory {
    public LfsUnlockFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Unlock (LFS)");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !selection.getSelectedFiles().isEmpty();
    }

    @Override
    @NotNull
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        return perFile("unlock", selection);
    }
}
