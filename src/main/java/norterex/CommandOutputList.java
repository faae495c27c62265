/*
 * Holds the command outputs in the order added and asks the view to refresh after each change;
 * until setView is called the changes are only kept.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the commands shown in the output view, oldest first
public final class CommandOutputList {

    private final List<CommandOutput> outputs = new ArrayList<>();
    @Nullable
    private TreeTable view;

    public void setView(@NotNull TreeTable view) {
        this.view = view;
    }

    @NotNull
    public List getOutputs() {
        // A copy, so callers cannot change the list.
        return new ArrayList<>(outputs);
    }

    public void add(@NotNull CommandOutput output) {
        outputs.add(output);
        refresh();
    }

    public void clear() {
        outputs.clear();
        refresh();
    }

    // the last command's result has not been looked at in the view
    public void markUnseen() {
        // Only the newest output is marked; on an empty list nothing happens.
        if (!outputs.isEmpty()) {
            outputs.get(outputs.size() - 1).setUnseen(true);
            refresh();
        }
    }

    @NotNull
    public ActionBase getClearAction() {
        // The action clears every output and refreshes the view.
        return new ActionBase("Clear Output") {
            @Override
            protected void perform() {
                clear();
            }
        };
    }

    private void refresh() {
        if (view != null) {
            view.refresh(this);
        }
    }
}
