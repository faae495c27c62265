package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A dialog that asks for a few settings before something runs: message, the subclass's controls ({@link #createControl}),
 * a button bar ({@link #createButtons(DialogButtons)}, OK and Cancel unless overridden); {@link #okPressed} takes the input,
 * {@link #updateValidation} sets what may be pressed, {@link #cleanup} releases what the controls hold.
 * {@link #okPressed} closes the dialog through super.okPressed(), so a subclass may keep it open when the input does not do.
 */
public abstract class ConfigDialogBase extends BaseDialog {
    // the buttons that need valid input, and the listener the input controls notify
    protected final ValidationGroup validator = new ValidationGroup(this::updateValidation);
    // the buttons of the subclass's area and the button bar, as the subclass collects them
    protected final List<Button> buttons = new ArrayList<>();
    // notes and warnings shown below the message
    private final List<String> remarks = new ArrayList<>();
    @Nullable
    private String subtitle;

    protected ConfigDialogBase(int style, @NotNull String key, @NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        super(style, key, title, message, uiContext);
    }

    protected ConfigDialogBase(int style, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable Image icon, @NotNull UiContext uiContext) {
        this(style, key, title, message, uiContext);
        setImage(icon);
    }

    @Override
    @Nullable
    protected final Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        createButtons(buttons);
        updateValidation();
        return null;
    }

    // OK (the default button) and Cancel
    protected void createButtons(@NotNull DialogButtons buttons) {
        Button ok = addButton(getOkButton(), ButtonRole.AFFIRMATION, buttons, null);
        validator.register(ok);
        setDefaultButton(ok);
        addButton(ButtonLabels.cancel(), CANCEL, ButtonRole.CANCEL, buttons, null);
    }

    /** Shows a warning below the message. */
    protected void warn(@NotNull String text) {
        remarks.add("Warning: " + text);
    }

    /** Shows a note below the message. */
    protected void note(@NotNull String text) {
        remarks.add(text);
    }

    /** Shown after the title in the title bar. */
    public void setSubtitle(@Nullable String subtitle) {
        this.subtitle = subtitle;
    }

    /** The dialog's header (its title bar). */
    @NotNull
    protected OptionPage getHeaderPanel() {
        return this;
    }

    /** The dialog is at least {@code minWidth} wide and remembers its size in {@code store} under {@code key}. */
    protected void restoreLayout(@NotNull String key, int minWidth, @NotNull ViewSettings store) {
        bindSettings(key, store);
        if (store.getInt(key + ".width", 0) < minWidth) {
            store.setInt(key + ".width", minWidth);
        }
    }

    /** The title for the messages the dialog shows. */
    @NotNull
    protected String getLabels() {
        return getTitle();
    }

    @NotNull
    protected UiContext getUi() {
        return uiContext;
    }

    @NotNull
    @Override
    protected Control createMessageArea(@NotNull Composite parent) {
        if (remarks.isEmpty()) {
            return super.createMessageArea(parent);
        }
        Composite area = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        area.setLayout(layout);
        super.createMessageArea(area).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        for (String remark : remarks) {
            Label label = new Label(area, SWT.WRAP);
            label.setText(remark);
            label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        }
        return area;
    }

    @Override
    protected void opened() {
        super.opened();
        if (subtitle != null && getShell() != null && !getShell().isDisposed()) { // a dialog closed while it opened
            getShell().setText(getTitle() + " - " + subtitle);
        }
    }

    // called once the buttons exist; enables or disables them after the input
    protected void updateValidation() {
    }

    // called when the dialog closes
    protected void cleanup() {
    }

    @Override
    protected void dispose() {
        cleanup();
        super.dispose();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == OK) {
            okPressed();
        }
        else {
            close(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        close(OK);
    }
}
