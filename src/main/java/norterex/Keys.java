package norterex;

import org.eclipse.swt.SWT;

/** Key codes and modifiers for {@link Shortcut}s. */
final class Keys {
    /** Ctrl, or Command on macOS. */
    static final int CTRL = SWT.MOD1;
    static final int DEL = SWT.DEL;

    private Keys() {
    }
}
