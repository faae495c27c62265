/*
 * A question dialog with one button per label, where each button's id is the label's index. create
 * turns the elements of any list into strings. createButtons marks the button at defaultIndex as
 * the affirmative one and returns it. Pressing a button closes the dialog with that index as the
 * result. A defaultIndex outside the list marks no button and makes createButtons return null.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A question with a button for each answer; the callback gets the index of the chosen answer (negative when cancelled). */
public final class ChoiceDialog extends BaseDialog {
    private final @NotNull List<String> labels;
    private final int defaultIndex;

    private ChoiceDialog(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail,
                         @NotNull List<String> labels, int defaultIndex, @NotNull UiContext uiContext) {
        super(QUESTION, key, title, message, detail, uiContext);
        // Copying keeps later changes to the caller's list from altering the buttons.
        this.labels = new ArrayList<>(labels);
        this.defaultIndex = defaultIndex;
    }

    public static @NotNull ChoiceDialog create(@NotNull String key, @NotNull String title, @NotNull String message, @Nullable String detail,
                                               @NotNull List labels, int defaultIndex, @NotNull UiContext uiContext) {
        List<String> texts = new ArrayList<>();
        for (Object label : labels) {
            // String.valueOf writes a null element as the text "null" and uses toString for the
            // others.
            texts.add(String.valueOf(label));
        }
        return new ChoiceDialog(key, title, message, detail, texts, defaultIndex, uiContext);
    }

    @Override
    protected @Nullable Button createButtons(@NotNull DialogButtons buttons, @NotNull PrefStore prefs) {
        Button defaultButton = null;
        for (int i = 0; i < labels.size(); i++) {
            // Button id i is what buttonPressed passes to close, so the result is the label's
            // position; with labels "Yes", "No", pressing No gives 1.
            Button button = addButton(labels.get(i), i, i == defaultIndex ? ButtonRole.AFFIRMATION : ButtonRole.OTHER, buttons, prefs);
            if (i == defaultIndex) {
                defaultButton = button;
            }
        }
        return defaultButton;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // The button id becomes the dialog's result as it is, with no handling per button.
        close(buttonId);
    }
}
