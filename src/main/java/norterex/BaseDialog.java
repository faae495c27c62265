package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a message dialog: icon, message and detail, an optional area of the subclass, and a button bar (OK and Cancel unless overridden)
public abstract class BaseDialog extends OptionPage {

    public static final DialogImage DEFAULT_KIND = DialogImage.NONE;
    public static final DialogImage INFO = DialogImage.INFO;
    public static final DialogImage QUESTION = DialogImage.QUESTION;
    public static final DialogImage WARNING = DialogImage.WARNING;
    public static final DialogImage ERROR = DialogImage.ERROR;
    public static final DialogImage DEFAULT_STYLE = DialogImage.QUESTION;
    public static final DialogImage WARNING_ICON = DialogImage.WARNING;
    public static final DialogImage QUESTION_ICON = DialogImage.QUESTION;
    protected static final int DEFAULT_SHELL_STYLE = SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.SHEET;
    private static final int TEXT_WIDTH = 450;

    private final DialogImage kind;
    private final String key;
    private final String message;
    @Nullable
    private final String detail;
    private final ButtonAction okButton;

    protected BaseDialog(int style, @NotNull DialogImage kind, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull UiContext uiContext) {
        super(style, title, uiContext);
        this.kind = kind;
        this.key = key;
        this.message = message;
        this.detail = detail;
        this.okButton = new ButtonAction(this, ButtonLabels.ok(), OK);
    }

    protected BaseDialog(@NotNull DialogImage kind, @NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail, @NotNull UiContext uiContext) {
        this(DEFAULT_SHELL_STYLE, kind, key, title, message, detail, uiContext);
    }

    protected BaseDialog(int style, @NotNull String key, @NotNull String title, @NotNull String message, @NotNull UiContext uiContext) {
        this(style, DEFAULT_KIND, key, title, message, null, uiContext);
    }

    // the dialog's name (sg...), also the key its size is remembered under
    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public ButtonAction getOkButton() {
        return okButton;
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        Composite root = new Composite(shell, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 12;
        layout.marginHeight = 12;
        layout.verticalSpacing = 12;
        root.setLayout(layout);
        PrefStore prefs = PrefStore.create();
        Control area = createDialogArea(root, shell.getStyle(), prefs);
        area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        createExtraContent();
        DialogButtons buttons = new DialogButtons(root);
        buttons.getControl().setLayoutData(new GridData(SWT.FILL, SWT.END, true, false));
        Button defaultButton = createButtons(buttons, prefs);
        prefs.apply();
        if (defaultButton != null) {
            setDefaultButton(defaultButton);
        }
    }

    // the message area followed by the subclass's control
    @NotNull
    protected Control createDialogArea(@NotNull Composite parent, int style, @NotNull PrefStore prefs) {
        Composite area = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.verticalSpacing = 12;
        area.setLayout(layout);
        createMessageArea(area).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        Control control = createControl(area);
        if (control != null) {
            control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }
        return area;
    }

    @NotNull
    protected Control createMessageArea(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 12;
        panel.setLayout(layout);
        Control icon;
        if (getImage() != null) {
            Label label = new Label(panel, SWT.NONE);
            label.setImage(getImage());
            icon = label;
        }
        else {
            icon = kind.createControl(panel);
        }
        icon.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 2));
        Label messageLabel = new Label(panel, SWT.WRAP);
        messageLabel.setText(message);
        FontData[] bold = messageLabel.getFont().getFontData();
        for (FontData data : bold) {
            data.setStyle(data.getStyle() | SWT.BOLD);
        }
        Font font = new Font(panel.getDisplay(), bold);
        messageLabel.setFont(font);
        messageLabel.addListener(SWT.Dispose, event -> font.dispose());
        GridData messageData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
        messageData.widthHint = TEXT_WIDTH;
        messageLabel.setLayoutData(messageData);
        if (detail != null && !detail.isEmpty()) {
            Label detailLabel = new Label(panel, SWT.WRAP);
            detailLabel.setText(detail);
            GridData detailData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
            detailData.widthHint = TEXT_WIDTH;
            detailLabel.setLayoutData(detailData);
        }
        return panel;
    }

    // the subclass's own content below the message
    @Nullable
    protected Control createControl(@NotNull Composite parent) {
        return null;
    }

    // called after the content and before the buttons are created
    protected void createExtraContent() {
    }

    // creates the buttons and returns the default one
    @Nullable
    protected Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        Button ok = addButton(okButton, ButtonRole.AFFIRMATION, buttons, prefs);
        addButton(ButtonLabels.cancel(), CANCEL, ButtonRole.CANCEL, buttons, prefs);
        return ok;
    }

    @NotNull
    protected Button addButton(@NotNull ButtonAction action, @NotNull ButtonRole role, @NotNull DialogButtons buttons, @Nullable PrefStore prefs) {
        Button button = buttons.addButton(action, role);
        if (prefs != null) {
            prefs.add(button);
        }
        return button;
    }

    @NotNull
    protected Button addButton(@NotNull String label, int resultCode, @NotNull ButtonRole role, @NotNull DialogButtons buttons, @Nullable PrefStore prefs) {
        return addButton(new ButtonAction(this, label, resultCode), role, buttons, prefs);
    }

    @NotNull
    protected Button createButton(@NotNull String label, int resultCode, @NotNull ButtonRole role, @NotNull DialogButtons buttons, @Nullable PrefStore prefs) {
        return addButton(label, resultCode, role, buttons, prefs);
    }

    public void setOption(@NotNull WidgetStyle part, @NotNull OptionAction action) {
        removePart(part);
    }

    public void setButtonStyle(@NotNull WidgetStyle part, @NotNull ButtonRole role) {
        removePart(part);
    }

    @Override
    protected void opened() {
        startCountdown();
    }

    // called once the dialog is visible
    protected void startCountdown() {
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == OK) {
            okPressed();
        }
        super.buttonPressed(buttonId);
    }

    // called when the dialog is confirmed, before it closes
    protected void okPressed() {
    }
}
