/*
 * Gives buttons distinct mnemonics. apply first records the letters already marked in the texts,
 * then marks the first free letter or digit of every other button. A store made by create waits
 * for apply. The shared default store counts as applied from the start, so add assigns at once,
 * and all of its buttons share one set of used letters.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

// gives the buttons and check boxes of one window distinct keyboard mnemonics (Alt+letter)
public final class PrefStore {

    private static final PrefStore DEFAULT = new PrefStore(true);

    private final List<Button> buttons = new ArrayList<>();
    private final Set<Character> used = new HashSet<>();
    private boolean applied;

    private PrefStore(boolean applied) {
        this.applied = applied;
    }

    @NotNull
    public static PrefStore create() {
        return new PrefStore(false);
    }

    // mnemonics for buttons outside any window's store, assigned at once
    @NotNull
    public static PrefStore getDefault() {
        return DEFAULT;
    }

    @NotNull
    public PrefStore getPrefs() {
        return this;
    }

    public void add(@NotNull Button button) {
        buttons.add(button);
        if (applied) {
            assign(button);
        }
    }

    public void register(@NotNull Button button) {
        add(button);
    }

    public void bind(@NotNull Button button) {
        add(button);
    }

    public void apply() {
        applied = true;
        for (Button button : buttons) {
            int index = mnemonicIndex(button.getText());
            if (index >= 0) {
                // The character after the marking '&', lowercased, so "&Open" reserves 'o'.
                used.add(Character.toLowerCase(button.getText().charAt(index + 1)));
            }
        }
        for (Button button : buttons) {
            assign(button);
        }
    }

    private void assign(@NotNull Button button) {
        // Disposed buttons, and texts that already carry a mnemonic, are left as they are.
        if (button.isDisposed() || mnemonicIndex(button.getText()) >= 0) {
            return;
        }
        String text = button.getText();
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            // Any '&' reached here belongs to a literal "&&", so the next character is skipped
            // along with it.
            if (text.charAt(i) == '&') {
                i++;
            }
            else if (Character.isLetterOrDigit(c) && used.add(c)) {
                button.setText(text.substring(0, i) + '&' + text.substring(i));
                return;
            }
        }
    }

    // the position of the '&' that marks the mnemonic ("&&" is a literal '&'), -1 if none
    private static int mnemonicIndex(@NotNull String text) {
        // Stops one short of the end, because a trailing '&' has no character to mark; "A&&B"
        // gives -1 and "&Open" gives 0.
        for (int i = 0; i < text.length() - 1; i++) {
            if (text.charAt(i) == '&') {
                if (text.charAt(i + 1) != '&') {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }
}
