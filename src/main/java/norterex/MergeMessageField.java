/*
 * Builds a multi-line message text with a "Messages..." button under an optional label. Until
 * create runs, the text and enabled state are only stored, and create applies them to the new
 * widgets. After that, getText, setText and setEnabled act on the widget while it is alive and
 * fall back to the stored values otherwise. Each edit is passed to the message menu and then to
 * every registered change handler. saveHistory stores the trimmed message under one settings key,
 * which create reads back when no text was set.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a message text area of a dialog with a "Messages..." button that offers the menu's texts; the last message is kept in the settings
final class MergeMessageField implements CheckingEditor {
    /**
     * Settings key that create reads and saveHistory writes.
     */
    private static final String LAST_MESSAGE = "mergeMessage.lastMessage";

    @NotNull
    private final MenuItemBase messageMenu;
    /**
     * Called in order of registration on each modification of the field, whether the change comes
     * from typing, from setText or from a menu choice.
     */
    private final List<ChangeHandler> handlers = new ArrayList<>();
    @Nullable
    private String text;
    private boolean enabled = true;
    @Nullable
    private ViewSettings settings;
    @Nullable
    private Composite panel;
    @Nullable
    private Text field;
    @Nullable
    private Button menuButton;

    MergeMessageField(@NotNull MenuItemBase messageMenu) {
        this.messageMenu = messageMenu;
    }

    /** Creates the field (with {@code label} above it, if any); without a text set, it shows the last saved message. */
    @NotNull
    Control create(@Nullable ViewSettings settings, @Nullable String label, @NotNull Composite parent) {
        this.settings = settings;
        panel = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = layout.marginHeight = 0;
        panel.setLayout(layout);
        if (label != null) {
            new Label(panel, SWT.NONE).setText(label + ":");
        }
        Text field = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Asks for a height of five text lines of the field's font.
        data.heightHint = 5 * field.getLineHeight();
        field.setLayoutData(data);
        // A text set before create wins over the saved message; with neither, the field starts
        // empty.
        String initial = text != null ? text : settings != null ? settings.getString(LAST_MESSAGE, null) : null;
        field.setText(initial != null ? initial : "");
        field.addListener(SWT.Modify, event -> {
            messageMenu.onTextChanged(field.getText());
            for (ChangeHandler handler : handlers) {
                handler.editorChanged(this);
            }
        });
        this.field = field;
        menuButton = new Button(panel, SWT.PUSH);
        menuButton.setText("Messages...");
        // The menu's choice is written only while the field still exists, since the callback may
        // come after the widget is disposed.
        menuButton.addListener(SWT.Selection, event -> messageMenu.open(choice -> {
            if (!field.isDisposed()) {
                field.setText(choice);
            }
        }, settings));
        // Applies an enabled state set before create to the newly built field and button.
        setEnabled(enabled);
        return panel;
    }

    @NotNull
    Control createControl(@Nullable ViewSettings settings, @Nullable String label, @NotNull Composite parent) {
        return create(settings, label, parent);
    }

    @Override
    @NotNull
    public Control getControl() {
        if (panel == null) {
            throw new IllegalStateException("The message field is not created yet.");
        }
        return panel;
    }

    @Override
    public void addChangeHandler(@NotNull ChangeHandler handler) {
        handlers.add(handler);
    }

    void addListener(@NotNull ChangeHandler handler) {
        addChangeHandler(handler);
    }

    @NotNull
    String getText() {
        // Before create, or once the widget is disposed, this returns the last value given to
        // setText, which can differ from what the user last typed.
        return field != null && !field.isDisposed() ? field.getText() : text != null ? text : "";
    }

    void setText(@Nullable String text) {
        this.text = text;
        if (field != null && !field.isDisposed()) {
            field.setText(text != null ? text : "");
        }
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (field != null && !field.isDisposed()) {
            field.setEnabled(enabled);
            menuButton.setEnabled(enabled);
        }
    }

    /** Keeps the current message as the last one (shown next time the field starts empty). */
    void saveHistory() {
        String message = getText().trim();
        // Blank messages are not saved, so the previous one stays; without settings, nothing is
        // kept.
        if (settings != null && !message.isEmpty()) {
            settings.putString(LAST_MESSAGE, message);
        }
    }
}
