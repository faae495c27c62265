package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

// the usual keys of a read-only styled text: select all and copy; a single-line text also drops line breaks on copy
public final class StyledTextSupport {

    private StyledTextSupport() {
    }

    public static void install(@NotNull StyledText text, @NotNull TextFlags flags) {
        text.setKeyBinding('a' | SWT.MOD1, ST.SELECT_ALL);
        text.setKeyBinding('c' | SWT.MOD1, ST.COPY);
        if (flags == TextFlags.DEFAULT && (text.getStyle() & SWT.MULTI) == 0) {
            text.addListener(SWT.Verify, e -> e.text = e.text.replace("\r", "").replace("\n", " "));
        }
    }
}
