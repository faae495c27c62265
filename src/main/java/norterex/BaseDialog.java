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
    @Nullable
    private String helpTopic;
    @Nullable
    private HelpContext helpContext;
    private int minWidth;
    /** Hears of changes of the dialog's editors (options, message fields) and checks the input again. */
    protected final ChangeHandler changeHandler = editor -> updateValidation();
    // the answers form: its text and answers come from configure(DescriptionBuilder) each time the dialog opens
    private boolean answers;
    @Nullable
    private DescriptionBuilder description;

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

    /**
     * The answers form: below the message the text the subclass writes in configure(DescriptionBuilder), and a button for each
     * of its answers that hands the answer's id to onResult(String); Close cancels. The dialog makes its own button bar and
     * layout (callers pass null); dangerous shows the warning icon instead of kind.
     */
    protected BaseDialog(@NotNull String title, @NotNull String message, @NotNull String key, @Nullable DialogButtons buttons,
                         @NotNull DialogImage kind, boolean dangerous, @Nullable DialogLayout layout) {
        this(DEFAULT_SHELL_STYLE, dangerous ? WARNING : kind, key, title, message, null, new UiContext(null));
        answers = true;
    }

    // the answers form: writes the text and the answers
    public void configure(@NotNull DescriptionBuilder builder) {
    }

    // the answers form: the user picked the answer with this id
    public void onResult(@NotNull String id) {
    }

    // closes the dialog; cancelled: as Cancel does
    public void close(boolean cancelled) {
        close(cancelled ? CANCEL : OK);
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

    // the help key (F1) in the dialog shows the topic; the dialog is at least minWidth wide
    public void setHelpTopic(@NotNull String topic, int minWidth, @NotNull HelpContext helpContext) {
        this.helpTopic = topic;
        this.minWidth = minWidth;
        this.helpContext = helpContext;
    }

    @Override
    protected void createContents(@NotNull Shell shell) {
        if (answers) {
            description = new DescriptionBuilder();
            configure(description);
        }
        if (helpContext != null) {
            shell.addListener(SWT.Help, event -> helpContext.showHelp(helpTopic));
            shell.setMinimumSize(minWidth, 0);
        }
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
        if (description == null || description.isEmpty()) {
            return null;
        }
        Label text = new Label(parent, SWT.WRAP);
        text.setText(description.toString().trim());
        return text;
    }

    // called after the content and before the buttons are created
    protected void createExtraContent() {
    }

    // creates the buttons and returns the default one
    @Nullable
    protected Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        if (description != null) {
            Button first = null;
            for (String[] answer : description.getOptions()) {
                Button button = buttons.addButton(new ActionBase(answer[0]) {
                    @Override
                    protected void perform() {
                        onResult(answer[1]);
                    }
                }, ButtonRole.AFFIRMATION);
                prefs.add(button);
                first = first != null ? first : button;
            }
            addButton(ButtonLabels.getClose(), CANCEL, ButtonRole.CANCEL, buttons, prefs);
            return first;
        }
        if (!isChoiceMade()) {
            okButton.setEnabled(false);
        }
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

    /** Checks the input after a change: OK waits for a choice in each group of radio options. */
    protected void updateValidation() {
        getOkButton().setEnabled(isChoiceMade());
    }

    /** False while a group of radio options (the radio buttons of one composite) has none chosen. */
    protected boolean isChoiceMade() {
        return getShell() == null || isChoiceMade(getShell());
    }

    private static boolean isChoiceMade(@NotNull Composite parent) {
        boolean radios = false;
        boolean chosen = false;
        for (Control child : parent.getChildren()) {
            if (child instanceof Composite composite && !isChoiceMade(composite)) {
                return false;
            }
            if (child instanceof Button button && (button.getStyle() & SWT.RADIO) != 0) {
                radios = true;
                chosen |= button.getSelection();
            }
        }
        return !radios || chosen;
    }
}
