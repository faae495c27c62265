/*
 * Builds SWT labels, links, read-only multi-line texts and groups under a parent composite, each
 * styled through applyStyle. The variants that take a width create the control with SWT.WRAP and
 * store that width as control data under WRAP_WIDTH for the layout to read; the control itself is
 * not sized here. Link text is turned from [target label] pairs into SWT anchor markup first.
 */
package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// labels, texts and groups; the style is a Font, a Color or a TextStyle; a width makes the text wrap at that width
public final class ControlFactory {

    // the width (in pixels) a wrapping control is laid out with (read by FileChooserBinder)
    public static final String WRAP_WIDTH = "norterex.wrapWidth";
    /**
     * Group 1 is the target, a run of non-space characters; group 2 is the label, everything up to
     * the closing bracket. For example, "[help Read more]" gives href "help" and the text "Read
     * more".
     */
    private static final Pattern WIKI_LINK = Pattern.compile("\\[(\\S+) ([^\\]]+)\\]");

    private ControlFactory() {
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @Nullable Object style, @NotNull Composite parent) {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        applyStyle(label, style);
        return label;
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent) {
        Label label = new Label(parent, SWT.WRAP);
        label.setText(text);
        applyStyle(label, style);
        // The int is autoboxed, so readers of WRAP_WIDTH get an Integer.
        label.setData(WRAP_WIDTH, width);
        return label;
    }

    @NotNull
    public static Label createLabel(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent, @NotNull TextFlags flags) {
        return createLabel(text, style, width, parent);
    }

    // a text with links written as [url label]
    @NotNull
    public static Link createLabel(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent, @NotNull Listener linkListener) {
        return createLinkText(text, style, width, parent, linkListener);
    }

    @NotNull
    public static Link createLinkText(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent, @NotNull Listener linkListener) {
        Link link = new Link(parent, SWT.WRAP);
        // Ampersands are doubled so SWT shows them instead of taking them as mnemonic markers. The
        // replacing runs before the anchors are inserted, so the generated <a> tags below are left
        // untouched.
        Matcher matcher = WIKI_LINK.matcher(text.replace("&", "&&").replace("<", "\\<"));
        // Each bracket pair becomes one anchor, and text outside brackets stays as it is; the
        // listener's Selection event carries the href as its text.
        link.setText(matcher.replaceAll("<a href=\"$1\">$2</a>"));
        applyStyle(link, style);
        link.setData(WRAP_WIDTH, width);
        link.addListener(SWT.Selection, linkListener);
        return link;
    }

    @NotNull
    public static Label createHintLabel(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent) {
        return createLabel(text, style, width, parent);
    }

    // read-only, selectable multi-line text
    @NotNull
    public static Text createText(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent) {
        // Unlike a Label, a read-only Text lets the user select and copy the content.
        Text field = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY);
        field.setText(text);
        applyStyle(field, style);
        field.setData(WRAP_WIDTH, width);
        return field;
    }

    @NotNull
    public static Group createGroup(@NotNull String text, @Nullable Object style, int width, @NotNull Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        // With FillLayout, the one wrapping label fills the group's client area.
        group.setLayout(new FillLayout());
        createLabel(text, style, width, group);
        group.setData(WRAP_WIDTH, width);
        return group;
    }

    /**
     * A null style, or an object of any other type, leaves the control's default font and colour.
     * For a TextStyle, only its font and foreground are applied, and each only when it is
     * non-null.
     */
    private static void applyStyle(@NotNull Control control, @Nullable Object style) {
        if (style instanceof Font) {
            control.setFont((Font)style);
        }
        else if (style instanceof Color) {
            control.setForeground((Color)style);
        }
        else if (style instanceof TextStyle) {
            TextStyle textStyle = (TextStyle)style;
            if (textStyle.font != null) {
                control.setFont(textStyle.font);
            }
            if (textStyle.foreground != null) {
                control.setForeground(textStyle.foreground);
            }
        }
    }
}
