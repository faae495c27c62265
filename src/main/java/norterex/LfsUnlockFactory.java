package norterex;

import org.jetbrains.annotations.NotNull;

/** LFS > Unlock: {@code git lfs unlock <path>} releases the locks of the selected files on the LFS server. */
public final class LfsUnlockFactory extends LfsJobFactory.PerFile {
    public LfsUnlockFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Unlock (LFS)", "unlock");
    }
}
