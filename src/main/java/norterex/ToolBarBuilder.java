/*
 * Creates a flat tool bar and keeps its items in line with a model's actions. Items are rebuilt
 * when ITEMS is requested or when their count differs from the action count. After that, every
 * item's enabled and checked state is refreshed from the action stored as its data.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;

// a view's tool bar, filled from a ToolBarModel
public final class ToolBarBuilder {

    private final ToolBar toolBar;

    private ToolBarBuilder(@NotNull ToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @NotNull
    public static ToolBarBuilder create(@NotNull Composite parent) {
        return new ToolBarBuilder(new ToolBar(parent, SWT.FLAT | SWT.RIGHT));
    }

    @NotNull
    public Control getControl() {
        return toolBar;
    }

    public void update(@NotNull ToolBarModel model, @NotNull UpdateState state) {
        // update can arrive after the widget was disposed; it then does nothing.
        if (toolBar.isDisposed()) {
            return;
        }
        List<ActionBase> actions = model.getActions();
        // A list of the same size with different actions is rebuilt only when ITEMS is requested.
        if (state == UpdateState.ITEMS || toolBar.getItemCount() != actions.size()) {
            for (ToolItem item : toolBar.getItems()) {
                item.dispose();
            }
            for (ActionBase action : actions) {
                // Toggle actions become check items so that they can show a pressed state.
                ToolItem item = new ToolItem(toolBar, action.isToggle() ? SWT.CHECK : SWT.PUSH);
                item.setData(action);
                // The icon takes precedence, and text is used only when there is no icon; a null
                // text shows as empty.
                if (action.getIcon() != null) {
                    item.setImage(action.getIcon());
                } else {
                    item.setText(action.getText() != null ? action.getText() : "");
                }
                item.setToolTipText(action.getDescription());
                // Clicking an item starts its action.
                item.addListener(SWT.Selection, e -> action.start());
            }
            // Lays out the parent again, because the new items can change the tool bar's size.
            toolBar.getParent().layout(true);
        }
        for (ToolItem item : toolBar.getItems()) {
            // The items made in the rebuild above carry their action as data, which this pass
            // reads back.
            ActionBase action = (ActionBase)item.getData();
            item.setEnabled(action.isEnabled());
            item.setSelection(action.isChecked());
        }
    }
}
