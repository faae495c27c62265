/*
 * Parses, formats and compares key strokes: parse turns text like "ctrl+shift+K" into an SWT
 * modifier mask and key code, toString writes it back, and matches compares it with an SWT key
 * event. Letters are lowered in the constructor and in matches, so 'K' and 'k' give equal strokes.
 */
package norterex;

import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// a key with modifiers, written like "ctrl+shift+K" or "alt+F5" in configuration files
public final class KeyStroke {

    /**
     * MODIFIER_NAMES and MODIFIERS, like KEY_NAMES and KEYS, are parallel arrays: entries at the
     * same index belong together, so both arrays of a pair must change together.
     */
    private static final String[] MODIFIER_NAMES = {"ctrl", "alt", "shift", "cmd"};
    private static final int[] MODIFIERS = {SWT.CTRL, SWT.ALT, SWT.SHIFT, SWT.COMMAND};
    private static final String[] KEY_NAMES = {"SPACE", "TAB", "ENTER", "ESC", "BACKSPACE", "DEL", "INSERT", "HOME", "END",
            "PAGE_UP", "PAGE_DOWN", "UP", "DOWN", "LEFT", "RIGHT"};
    private static final int[] KEYS = {' ', SWT.TAB, SWT.CR, SWT.ESC, SWT.BS, SWT.DEL, SWT.INSERT, SWT.HOME, SWT.END,
            SWT.PAGE_UP, SWT.PAGE_DOWN, SWT.ARROW_UP, SWT.ARROW_DOWN, SWT.ARROW_LEFT, SWT.ARROW_RIGHT};

    private final int modifiers;
    private final int keyCode;

    public KeyStroke(int modifiers, int keyCode) {
        this.modifiers = modifiers;
        this.keyCode = Character.isLetter(keyCode) ? Character.toLowerCase(keyCode) : keyCode;
    }

    @Nullable
    public static KeyStroke parse(@NotNull String text) {
        int modifiers = 0;
        String[] parts = text.trim().split("\\+");
        // Every part but the last must name a modifier, and one unknown name makes the whole text
        // unparsable, so "ctrl+foo+K" gives null.
        for (int i = 0; i < parts.length - 1; i++) {
            int index = indexOf(MODIFIER_NAMES, parts[i].trim().toLowerCase(Locale.ROOT));
            if (index < 0) {
                return null;
            }
            modifiers |= MODIFIERS[index];
        }
        String key = parts[parts.length - 1].trim();
        // A single character is taken as it is, so "ctrl+shift+K" gives CTRL|SHIFT with key code
        // 'k'.
        if (key.length() == 1) {
            return new KeyStroke(modifiers, key.charAt(0));
        }
        int index = indexOf(KEY_NAMES, key.toUpperCase(Locale.ROOT));
        if (index >= 0) {
            return new KeyStroke(modifiers, KEYS[index]);
        }
        // F1 to F20 count up from SWT.F1, so "alt+F5" gives ALT with SWT.F1 + 4.
        if (key.toUpperCase(Locale.ROOT).matches("F([1-9]|1[0-9]|20)")) {
            return new KeyStroke(modifiers, SWT.F1 + Integer.parseInt(key.substring(1)) - 1);
        }
        return null;
    }

    @Nullable
    public static KeyStroke read(@NotNull String key, @NotNull ConfigNode node) {
        String text = node.getString(key, null);
        return text != null ? parse(text) : null;
    }

    public static void write(@NotNull String key, @NotNull KeyStroke keyStroke, @NotNull ConfigNode node) {
        node.putString(key, keyStroke.toString());
    }

    public int getModifiers() {
        return modifiers;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public boolean matches(@NotNull Event event) {
        int code = Character.isLetter(event.keyCode) ? Character.toLowerCase(event.keyCode) : event.keyCode;
        // Only modifier bits are compared, and they must be equal, so ctrl+K does not match an
        // event with ctrl and shift held.
        return code == keyCode && (event.stateMask & SWT.MODIFIER_MASK) == modifiers;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof KeyStroke && ((KeyStroke)o).modifiers == modifiers && ((KeyStroke)o).keyCode == keyCode;
    }

    @Override
    public int hashCode() {
        return 31 * modifiers + keyCode;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder();
        // Modifiers are written in the fixed order ctrl, alt, shift, cmd, so "shift+ctrl+k" is
        // written back as "ctrl+shift+K", which parse reads into an equal stroke.
        for (int i = 0; i < MODIFIERS.length; i++) {
            if ((modifiers & MODIFIERS[i]) != 0) {
                text.append(MODIFIER_NAMES[i]).append('+');
            }
        }
        int index = -1;
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == keyCode) {
                index = i;
            }
        }
        if (index >= 0) {
            text.append(KEY_NAMES[index]);
        }
        else if (keyCode >= SWT.F1 && keyCode <= SWT.F20) {
            text.append('F').append(keyCode - SWT.F1 + 1);
        }
        else {
            // Any other code is written as its upper-case character.
            text.append(Character.toUpperCase((char)keyCode));
        }
        return text.toString();
    }

    private static int indexOf(@NotNull String[] names, @NotNull String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
