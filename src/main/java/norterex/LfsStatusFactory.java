package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** LFS > LFS Status: {@code git lfs status} lists the LFS objects to push and those staged or changed, in the output view. */
public final class LfsStatusFactory extends LfsJobFactory {
    public LfsStatusFactory(@NotNull ActionEnvironment environment) {
        super(environment, "LFS Status");
    }

    @Override
    @NotNull
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        return List.of(List.of("status"));
    }
}
