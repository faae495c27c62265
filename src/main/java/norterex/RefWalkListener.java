package norterex;

import org.jetbrains.annotations.NotNull;

/** A scan listener for the files and submodules a scan finds; it skips directories and stops once its cancel flag is set. */
abstract class RefWalkListener implements ScanListener {
    private final CancelFlag cancelFlag;

    protected RefWalkListener(@NotNull CancelFlag cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    @Override
    public void onDirectory(@NotNull DirEntry directory, @NotNull TreeNode node) {
    }

    @Override
    public boolean isCancelled() {
        return cancelFlag.isCancelled();
    }
}
