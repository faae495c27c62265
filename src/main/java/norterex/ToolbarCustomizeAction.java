/*
 * Decides which registered actions the toolbar shows and lets the user change that in a checklist
 * dialog. getToolbarIds parses the comma-separated ids saved under the key, falling back to the
 * default group when nothing is saved, and getToolbarActions maps those ids to registered actions.
 * perform builds the checklist from every registered action, saves the checked ids in the same
 * comma-separated form, then runs each change listener so the toolbar can be rebuilt.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

// Customize Toolbar: a dialog to check the registered actions the toolbar shows; the ids are saved under the key (comma-separated)
public final class ToolbarCustomizeAction extends ActionBase {

    private final String key;
    private final Map<ActionId, ActionBase> actions;
    private final SettingsStore store;
    private final ToolbarGroup defaults;
    private final UiContext uiContext;
    /**
     * A copy-on-write list lets a listener be added while perform is iterating, without a
     * ConcurrentModificationException.
     */
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public ToolbarCustomizeAction(@NotNull String key, @NotNull Map<ActionId, ActionBase> actions, @NotNull SettingsStore store,
                                  @NotNull ToolbarGroup defaults, @NotNull UiContext uiContext) {
        super("Customize Toolbar...");
        this.key = key;
        this.actions = actions;
        this.store = store;
        this.defaults = defaults;
        this.uiContext = uiContext;
    }

    // the ids the toolbar shows: the saved ones, else the default toolbar group's
    @NotNull
    public List<ActionId> getToolbarIds() {
        final String saved = store.getString(key, null);
        // Only an absent value means defaults; an empty string, saved when the user unchecks
        // everything, gives an empty toolbar.
        if (saved == null) {
            return new ArrayList<>(defaults.getIds());
        }
        final List<ActionId> ids = new ArrayList<>();
        // Blank pieces are skipped and the rest trimmed, so "a, ,b " yields the ids "a" and "b".
        for (String id : saved.split(",")) {
            if (!id.isBlank()) {
                ids.add(ActionId.of(id.trim()));
            }
        }
        return ids;
    }

    // the actions the toolbar shows, in order (ids no longer registered are left out)
    @NotNull
    public List<ActionBase> getToolbarActions() {
        final List<ActionBase> result = new ArrayList<>();
        for (ActionId id : getToolbarIds()) {
            final ActionBase action = actions.get(id);
            if (action != null) {
                result.add(action);
            }
        }
        return result;
    }

    // told after the user changed the toolbar (to build it again)
    public void addChangeListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    @Override
    protected void perform() {
        // Dialog row i is the action at index i of this list, and the chosen indexes are mapped
        // back through the same list.
        final List<ActionId> ids = new ArrayList<>(actions.keySet());
        final Set<ActionId> shown = new HashSet<>(getToolbarIds());
        final List<String> labels = new ArrayList<>();
        final Set<Integer> checked = new HashSet<>();
        for (int i = 0; i < ids.size(); i++) {
            final String text = actions.get(ids.get(i)).getText();
            // Mnemonic ampersands are stripped and the id is appended in parentheses; an action
            // without text is labelled by its id alone.
            labels.add(text != null ? text.replace("&", "") + "  (" + ids.get(i) + ")" : ids.get(i).getId());
            if (shown.contains(ids.get(i))) {
                checked.add(i);
            }
        }
        final ItemListDialog dialog = new ItemListDialog("dgCustomizeToolbar", "Customize Toolbar", "The actions the toolbar shows:", labels, checked, "Save",
                                                         uiContext);
        // Cancelling leaves the saved ids untouched and runs no listener.
        if (dialog.open() != OptionPage.OK) {
            return;
        }
        final List<String> chosen = new ArrayList<>();
        for (int index : dialog.getChosen()) {
            chosen.add(ids.get(index).getId());
        }
        // Joined with commas to match the parsing in getToolbarIds; choosing nothing stores an
        // empty string.
        store.setString(key, String.join(",", chosen));
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
