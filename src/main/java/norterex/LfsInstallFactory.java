package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** LFS > Install: {@code git lfs install --local}, the LFS filters and hooks of the repository. */
public final class LfsInstallFactory extends LfsJobFactory {
    public LfsInstallFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Install LFS");
    }

    @Override
    @NotNull
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        return List.of(List.of("install", "--local"));
    }
}
