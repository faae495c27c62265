package norterex;

import org.jetbrains.annotations.NotNull;

// adjusts the arguments of each git command a command server runs (e.g. adds "-c key=value" options)
@FunctionalInterface
public interface CommandCustomizer {
    @NotNull
    String[] customize(@NotNull String[] args);
}
