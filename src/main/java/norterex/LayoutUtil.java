/*
 * Static helpers that create plain child widgets. createPanel, createContainer and newComposite
 * all delegate to createComposite, which adds a composite with no style bits. createLabel adds a
 * wrapping label, and createLink adds a link with the given markup text.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

public final class LayoutUtil {

    private LayoutUtil() {
    }

    @NotNull
    public static Composite createComposite(@NotNull Composite parent) {
        return new Composite(parent, SWT.NONE);
    }

    @NotNull
    public static Composite createPanel(@NotNull Composite parent) {
        return createComposite(parent);
    }

    @NotNull
    public static Composite createContainer(@NotNull Composite parent) {
        return createComposite(parent);
    }

    @NotNull
    public static Composite newComposite(@NotNull Composite parent) {
        return createComposite(parent);
    }

    @NotNull
    public static Label createLabel(@NotNull Composite parent) {
        return new Label(parent, SWT.WRAP);
    }

    @NotNull
    public static Link createLink(@NotNull String html, @NotNull Listener listener, @NotNull Composite parent) {
        Link link = new Link(parent, SWT.NONE);
        link.setText(html);
        // The listener gets the link's Selection events, raised when a link in the text is
        // clicked.
        link.addListener(SWT.Selection, listener);
        return link;
    }
}
