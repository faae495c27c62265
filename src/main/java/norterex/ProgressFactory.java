package norterex;

import org.jetbrains.annotations.NotNull;

/** Makes the progress label of a job, e.g. {@code name -> JiraPushMenuAction.createObjectProgress(name, key, flags, false)}. */
public interface ProgressFactory {
    @NotNull
    ActionLabel create(@NotNull String name);
}
