package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What an operation leaves to do on the UI thread, together with the value it produced (e.g. the commit message used). */
@FunctionalInterface
public interface OperationResult extends EdtTask {

    /** The value the operation produced, {@code null} if none. */
    @Nullable
    default Object getValue() {
        return null;
    }

    @NotNull
    static OperationResult of(@Nullable Object value, @NotNull EdtTask then) {
        return new OperationResult() {
            @Override
            public void runInEdt(@NotNull UiContext context) {
                then.runInEdt(context);
            }

            @Override
            public Object getValue() {
                return value;
            }
        };
    }
}
