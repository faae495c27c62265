package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** LFS > Push: {@code git lfs push --all <remote>} uploads the LFS objects of all local refs to the remote's LFS server. */
public final class LfsPushFactory extends LfsJobFactory {
    public LfsPushFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Push LFS Objects");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String remote = askRemote(repo, getText(), ui);
        return remote == null ? null : List.of(List.of("push", "--all", remote));
    }
}
