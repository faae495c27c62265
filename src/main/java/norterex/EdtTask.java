package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What an operation leaves to be done on the UI thread once its background part has finished. */
@FunctionalInterface
public interface EdtTask {

    void runInEdt(@NotNull UiContext context);

    /** Both tasks, one after the other; either may be null. */
    @Nullable
    static EdtTask combine(@Nullable EdtTask first, @Nullable EdtTask second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return context -> {
            first.runInEdt(context);
            second.runInEdt(context);
        };
    }
}
