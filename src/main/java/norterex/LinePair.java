package norterex;

import org.jetbrains.annotations.NotNull;

/** Two aligned line arrays of a diff; {@code null} where a side has no line. */
record LinePair(@NotNull String[] left, @NotNull String[] right) {
}
