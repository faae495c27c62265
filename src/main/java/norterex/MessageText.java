package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the detail text of a message; wrapped text may hold links, unwrapped text is shown as it is (command output)
public final class MessageText {

    private final String text;
    private final boolean wrap;

    public MessageText(@NotNull String text, boolean wrap) {
        this.text = text;
        this.wrap = wrap;
    }

    @NotNull
    public String getText() {
        return text;
    }

    public boolean isWrap() {
        return wrap;
    }

    @NotNull
    public String format(@NotNull WidgetStyle style, @Nullable Control control) {
        return TextStyler.create(text, style, control);
    }
}
