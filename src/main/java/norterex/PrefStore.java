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
            int index = button.getText().indexOf('&');
            if (index >= 0 && index + 1 < button.getText().length()) {
                used.add(Character.toLowerCase(button.getText().charAt(index + 1)));
            }
        }
        for (Button button : buttons) {
            assign(button);
        }
    }

    private void assign(@NotNull Button button) {
        String text = button.getText();
        if (button.isDisposed() || text.indexOf('&') >= 0) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = Character.toLowerCase(text.charAt(i));
            if (Character.isLetterOrDigit(c) && used.add(c)) {
                button.setText(text.substring(0, i) + '&' + text.substring(i));
                return;
            }
        }
    }
}
