/*
 * Builds the one-line header for one side of a diff: a marker and label, then a link that starts
 * the action when clicked. Each call to create makes a new Link under the given parent.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

/** A header line above or below the diff text naming the tree a side shows, with a link to compare it instead. */
final class TreeView {
    private final String label;
    private final boolean top;
    private final ActionBase action;
    private final RenderOptions renderOptions;
    private final Composite parent;

    TreeView(@NotNull String label, boolean top, @NotNull ActionBase action, @NotNull RenderOptions renderOptions, @NotNull Composite parent) {
        this.label = label;
        this.top = top;
        this.action = action;
        this.renderOptions = renderOptions;
        this.parent = parent;
    }

    @NotNull
    Control create() {
        Link link = new Link(parent, SWT.NONE);
        // The marker depends on top, and only the text inside the anchor tags is clickable. A
        // label "HEAD" with action text "Compare" gives the marker, "HEAD - " and a clickable
        // "Compare".
        link.setText((top ? "\u25b2 " : "\u25bc ") + label + " - <a>" + action.getText() + "</a>");
        // Without a font in the render options, the link keeps its default font.
        if (renderOptions.getFont() != null) {
            link.setFont(renderOptions.getFont());
        }
        link.addListener(SWT.Selection, event -> action.start());
        return link;
    }
}
