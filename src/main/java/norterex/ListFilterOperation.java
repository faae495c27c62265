/*
 * Replaces a RepoListModel's items with a list produced by the subclass's filter, then refreshes
 * the model. The operation is always applicable and always enabled.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ListFilterOperation extends SelectionOperation<RepoSelection> {
 
    private final RepoListModel model;
 
    protected ListFilterOperation(@NotNull RepoSelection selection, @NotNull RepoListModel model) {
        super(selection);
        this.model = model;
        initialize();
    }
 
    protected boolean isApplicable(@NotNull RepoSelection selection) {
        return true;
    }
 
    @Override
    protected boolean isEnabled() {
        return true;
    }
 
    protected void performTask(@NotNull RepoSelection selection) {
        List<Object> items = model.getItems();
        // An empty list skips filter, replaceItems and refresh entirely, so filter never sees an
        // empty list.
        if (items.isEmpty()) {
            return;
        }
 
        items = filter(items);
        model.replaceItems(items);
        model.refresh();
    }
 
    protected abstract List<Object> filter(List<Object> items);
}
