package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

// the styles of dialog texts (for ControlFactory labels): plain text, grey descriptions, bold headlines
public final class TextStyles {

    private Font headline;

    @NotNull
    public Font defaultFont() {
        return Display.getDefault().getSystemFont();
    }

    @NotNull
    public Font getTextStyle() {
        return Display.getDefault().getSystemFont();
    }

    @NotNull
    public Color getDescriptionStyle() {
        return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
    }

    // the system font in bold, made once for the display
    @NotNull
    public synchronized Font getHeadlineStyle() {
        if (headline == null || headline.isDisposed()) {
            Display display = Display.getDefault();
            FontData[] data = display.getSystemFont().getFontData();
            for (FontData fontData : data) {
                fontData.setStyle(SWT.BOLD);
            }
            headline = new Font(display, data);
            display.disposeExec(headline::dispose);
        }
        return headline;
    }
}
