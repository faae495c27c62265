package norterex;

import org.jetbrains.annotations.NotNull;

/** The git executable (or another tool the program runs) can't be found. */
public class ExecutableNotFoundException extends GitException2 {
    public ExecutableNotFoundException(@NotNull String message) {
        super(message);
    }
}
