package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** LFS > Prune LFS Objects: {@code git lfs prune} deletes the local LFS objects that are neither referenced by recent commits nor unpushed. */
public final class LfsPruneFactory extends LfsJobFactory {
    public LfsPruneFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Prune LFS Objects");
    }

    @Override
    @NotNull
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        return List.of(List.of("prune"));
    }
}
