package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/** Questions asked before writing files. */
final class ConfirmDialogs {
    private ConfirmDialogs() {
    }

    /** The file types offered when a file is saved: all files. */
    @NotNull
    static FileFilter[] filtersFor(@NotNull String title) {
        return new FileFilter[]{new FileFilter("All files", "*")};
    }

    /** Confirms right away if the file does not exist yet, else asks whether to overwrite it. */
    static void confirmOverwrite(@NotNull Path file, @NotNull String title, @NotNull UiContext ui, @NotNull ConfirmCallback callback) {
        if (!Files.exists(file)) {
            callback.onConfirm();
            return;
        }
        if (MessageBox.confirm("sgOverwriteFile", title, "Do you want to overwrite '" + PathAliases.format(file) + "'?",
                               "The file exists already; its contents will be replaced.", "Overwrite", true, ui)) {
            callback.onConfirm();
        }
    }
}
