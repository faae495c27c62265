/*
 * Holds a modifier mask and a key, and tests key events against them.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/** A key with modifiers ({@link Keys}) that starts an action. */
final class Shortcut {
    private final int modifiers;
    private final int key;

    private Shortcut(int modifiers, int key) {
        this.modifiers = modifiers;
        this.key = key;
    }

    @NotNull
    static Shortcut of(int modifiers, int key) {
        return new Shortcut(modifiers, key);
    }

    boolean matches(@NotNull Event event) {
        // Non-modifier bits are masked out and the rest must equal exactly, so Ctrl+Shift+S does
        // not match a Ctrl+S shortcut; the key compares case-insensitively.
        return (event.stateMask & SWT.MODIFIER_MASK) == modifiers && Character.toLowerCase(event.keyCode) == Character.toLowerCase(key);
    }
}
