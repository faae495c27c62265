package norterex;

import org.jetbrains.annotations.NotNull;

/** Track with LFS on a context menu: {@code git lfs track <path>} for each selected file itself (the LFS menu's Track asks for a pattern). */
public final class ContextLfsTrackFactory extends LfsJobFactory.PerFile {
    public ContextLfsTrackFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Track with LFS", "track");
    }
}
