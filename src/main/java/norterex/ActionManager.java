/*
 * Keeps a window's actions by id in registration order; registering an id again replaces its
 * action. install turns the entries of a toolbar model into SWT tool items linked both ways: a
 * state listener copies the action's text, enabled and checked state to the item, and selecting
 * the item runs the action.
 */
package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the actions of one window by id, for its menus, toolbar and key bindings
public final class ActionManager {
    private final Map<ActionId, ActionBase> actions = new LinkedHashMap<>();

    public void register(@NotNull ActionId id, @NotNull ActionBase action) {
        actions.put(id, action);
    }

    @Nullable
    public ActionBase get(@NotNull ActionId id) {
        return actions.get(id);
    }

    @NotNull
    public Map<ActionId, ActionBase> getActions() {
        return Collections.unmodifiableMap(actions);
    }

    // puts the toolbar entries of the model on the window's toolbar
    public void install(@NotNull WindowPanel panel, @NotNull ToolbarModel model) {
        final ToolBar toolBar = panel.getToolBar();
        for (ActionBase action : model.getEntries()) {
            // Toggle actions get a check item so that their checked state can show as the item's
            // selection.
            final ToolItem item = new ToolItem(toolBar, action.isToggle() ? SWT.CHECK : SWT.PUSH);
            // Falls back to the action's id when it has no text.
            item.setText(action.getText() != null ? action.getText() : action.getId());
            item.setImage(action.getIcon());
            item.setToolTipText(action.getDescription());
            item.setEnabled(action.isEnabled());
            item.setSelection(action.isToggle() && action.isChecked());
            // The listener stays on the action after the item is disposed, so it checks first;
            // each further install call adds another item and listener.
            action.addStateListener(() -> {
                if (!item.isDisposed()) {
                    item.setText(action.getText() != null ? action.getText() : action.getId()); // e.g. the service status
                    item.setEnabled(action.isEnabled());
                    item.setSelection(action.isToggle() && action.isChecked());
                }
            });
            item.addListener(SWT.Selection, e -> {
                if (action instanceof FactoryAction factoryAction) {
                    factoryAction.update(); // the current selection, as a key takes it
                }
                // start performs the action only when it is enabled and active.
                action.start();
            });
        }
        // The toolbar's parent is laid out again so that the new items get room.
        toolBar.getParent().layout(true);
    }
}
