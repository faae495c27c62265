package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

// the tasks "Run Task" offers ("name = command line", one a line), kept in the settings
public final class ExecutionPlanStore {

    private final ViewSettings settings;

    public ExecutionPlanStore(@NotNull ViewSettings settings) {
        this.settings = settings;
    }

    @NotNull
    public List<String> getTasks() {
        String value = settings.getString("tasks.list", "");
        return value.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(value.split("\n")));
    }

    public void setTasks(@NotNull List<String> tasks) {
        settings.setString("tasks.list", tasks.isEmpty() ? null : String.join("\n", tasks));
    }
}
