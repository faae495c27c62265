package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A warning that asks whether to go on the way it describes.
 */
final class WarningDialog {

    private WarningDialog() {
    }

    @NotNull
    static ConfirmDialog show(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean dangerous, @NotNull UiContext ui) {
        return new ConfirmDialog(BaseDialog.WARNING, key, title, message, detail, ButtonLabels.ok(), ButtonLabels.cancel(), dangerous, ui);
    }
}
