package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Track with LFS on a context menu: {@code git lfs track <path>} for each selected file itself (the LFS menu's Track asks for a pattern). */
public final class ContextLfsTrackFactory extends LfsJobFactory {
    public ContextLfsTrackFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Track with LFS");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !selection.getSelectedFiles().isEmpty();
    }

    @Override
    @NotNull
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        return perFile("track", selection);
    }
}
