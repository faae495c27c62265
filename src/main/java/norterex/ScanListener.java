package norterex;

import org.jetbrains.annotations.NotNull;

/** Receives what a {@link StatusScanner} finds in the working tree: files, directories and submodules; the scan stops once it is cancelled. */
public interface ScanListener extends CancelFlag {
    void onFile(@NotNull Ref ref);

    void onDirectory(@NotNull DirEntry directory, @NotNull TreeNode node);

    void onStatus(@NotNull Tag submodule);
}
