package norterex;

import org.jetbrains.annotations.NotNull;

/** LFS > Lock: {@code git lfs lock <path>} locks the selected files on the LFS server. */
public final class LfsLockFactory extends LfsJobFactory.PerFile {
    public LfsLockFactory(@NotNull ActionEnvironment environment) {
        super(environment, "Lock (LFS)", "lock");
    }
}
