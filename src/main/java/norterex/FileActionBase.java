package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class FileActionBase extends BaseAction {
    protected FileActionBase(@NotNull SelectionModel selection) {
        super(selection);
        if (selection == null) {
            failNull(0);
        }

    }

    private static void failNull(int index) {
        String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
