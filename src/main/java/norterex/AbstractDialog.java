package norterex;

import java.util.function.Predicate;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// an input dialog: message, the subclass's control (createControl) and OK/Cancel
public abstract class AbstractDialog extends ConfigDialogBase {

    // a text that must not be blank
    protected static final Predicate<String> VALIDATOR = text -> text != null && !text.trim().isEmpty();

    // the input controls tell the dialog about a change, so the buttons follow the input
    protected final ChangeHandler changeListener = editor -> updateValidation();

    // the editors whose input is checked; OK is enabled while none objects and each group of radio options has a choice
    private final CheckingEditorRegistry checkingSupport = new CheckingEditorRegistry(veto -> validator.setValid(veto == null && isChoiceMade()));

    protected AbstractDialog(int style, @NotNull String key, @NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
    }

    protected AbstractDialog(int style, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable Image icon, @NotNull UiContext uiContext) {
        super(style, key, title, message, icon, uiContext);
    }

    @Override
    protected void updateValidation() {
        checkingSupport.checkAll();
    }

    @NotNull
    protected CheckingEditorRegistry getCheckingSupport() {
        return checkingSupport;
    }

    // the message area at the top, whose image setImage sets
    @NotNull
    protected AbstractDialog getHeader() {
        return this;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }

    // the context for dialogs opened from this one: this dialog's shell once it is open
    @NotNull
    protected UiContext createContext() {
        Shell shell = getShell();
        return shell != null && !shell.isDisposed() ? new UiContext(shell) : uiContext;
    }

    public void setShellTitle(@NotNull String title) {
        setTitle(title);
    }

    public void setTitleImage(@Nullable Image image) {
        setImage(image);
    }

    // the size is remembered under the key, at least width x height
    protected void setup(@NotNull String key, int width, int height, @NotNull ViewSettings settings) {
        if (settings.getInt(key + ".width", 0) < width) {
            settings.setInt(key + ".width", width);
        }
        if (settings.getInt(key + ".height", 0) < height) {
            settings.setInt(key + ".height", height);
        }
        bindSettings(key, settings);
    }

    protected void setSizeSettings(@NotNull String key, int width, @NotNull SettingsStore store) {
        setup(key, width, 0, store.getValues());
    }
}
