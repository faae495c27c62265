package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** LFS > Pull: {@code git lfs pull <remote>} downloads the LFS objects of the checked-out commit from the remote's LFS server and puts them in the working tree. */
public final class LfsPullFactory extends LfsJobFactory {
    public LfsPullFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Pull LFS Objects");
    }

    @Override
    protected boolean appliesTo(@NotNull GitFlowContext repo, @NotNull SelectionModel selection) {
        return !remoteNames(repo).isEmpty();
    }

    @Override
    @Nullable
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final String remote = askRemote(repo, getText(), ui);
        return remote == null ? null : List.of(List.of("pull", remote));
    }
}
