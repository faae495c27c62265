/*
 * Builds an error dialog with the error image. create chooses the shell style, createControl adds
 * the detail text when there is any, and createButtons adds Close and optionally Cancel. options
 * and messageFlags are read only when these controls are built.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// an error dialog: the message and, below it, the detail as selectable text; modeless when the user did not ask for the failed work
public final class ErrorPage extends BaseDialog {

    @Nullable
    private final String detail;
    /**
     * Defaults: no monospace font, wrapped detail, and no Cancel button.
     */
    private ErrorOptions options = new ErrorOptions(false, true, false);
    private TextFlags messageFlags = TextFlags.DEFAULT;

    private ErrorPage(int style, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull UiContext uiContext) {
        super(style, DialogImage.ERROR, key, title, message, null, uiContext);
        this.detail = detail;
    }

    @NotNull
    public static ErrorPage create(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, boolean userRequested, @NotNull UiContext uiContext) {
        // A user-requested action gets the default dialog style. Otherwise the dialog is modeless,
        // so the rest of the window stays usable.
        int style = userRequested ? DEFAULT_SHELL_STYLE : SWT.DIALOG_TRIM | SWT.MODELESS;
        return new ErrorPage(style, key, title, message, detail, uiContext);
    }

    public void setOptions(@NotNull ErrorOptions options, @NotNull TextFlags messageFlags) {
        this.options = options;
        this.messageFlags = messageFlags;
    }

    @Override
    @Nullable
    protected Control createControl(@NotNull Composite parent) {
        // With a null or empty detail, no control is added below the message.
        if (detail == null || detail.isEmpty()) {
            return null;
        }
        // Wrapping replaces the horizontal scroll bar. The text is multi-line when the flags ask
        // for it or the detail contains a newline, and single-line otherwise.
        int style = SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | (options.wrapDetail ? SWT.WRAP : SWT.H_SCROLL)
                | (messageFlags == TextFlags.MULTI_LINE || detail.contains("\n") ? SWT.MULTI : SWT.SINGLE);
        Text text = new Text(parent, style);
        text.setText(detail);
        if (options.monospaceDetail) {
            text.setFont(AppServices.getFonts().getMonospaceFont());
        }
        Point size = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The preferred size is capped at 600 by 250. For example, a computed 900 by 80 becomes
        // 600 by 80, and the scroll bars reach the rest.
        SizeUtil.setSize(text, new Point(Math.min(size.x, 600), Math.min(size.y, 250)));
        return text;
    }

    @Override
    @Nullable
    protected Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        Button close = addButton(ButtonLabels.getClose(), OK, ButtonRole.AFFIRMATION, buttons, prefs);
        // Cancel is added only when the options offer it. Close is always present and is the
        // button returned.
        if (options.offerCancel) {
            addButton(ButtonLabels.cancel(), CANCEL, ButtonRole.CANCEL, buttons, prefs);
        }
        return close;
    }
}
