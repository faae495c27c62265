/*
 * Reads and writes the name of the default task under the key "tasks.default" of the given view
 * settings, with null meaning no default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the task "Run Task" selects first (by its name)
public final class TaskSelector {

    private final ViewSettings settings;

    public TaskSelector(@NotNull ViewSettings settings) {
        this.settings = settings;
    }

    @Nullable
    public String getDefaultTask() {
        return settings.getString("tasks.default", null);
    }

    public void setDefaultTask(@Nullable String name) {
        settings.setString("tasks.default", name);
    }
}
