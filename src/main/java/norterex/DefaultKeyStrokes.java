package norterex;

import org.eclipse.swt.SWT;

public final class DefaultKeyStrokes {

    // completion in commit message and other text fields
    public static final KeyStroke COMPLETION = new KeyStroke(SWT.CTRL, ' ');

    private DefaultKeyStrokes() {
    }
}
