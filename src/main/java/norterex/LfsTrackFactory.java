package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** LFS > Track: {@code git lfs track <pattern>}, offering the extension of the selected file ({@code *.bin}). */
public final class LfsTrackFactory extends LfsJobFactory {
    public LfsTrackFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Track with LFS...");
    }

    @Override
    @Nullable
    protected List<List<String>> commands(@NotNull GitFlowContext repo, @NotNull SelectionModel selection, @NotNull UiContext ui) {
        final List<String> paths = selectedPaths(selection);
        final String name = paths.isEmpty() ? "" : Range.of(paths.get(0)).getName();
        return askPattern("track", "Track", List.of(name.contains(".") ? "*" + name.substring(name.lastIndexOf('.')) : name), true, ui);
    }
}
