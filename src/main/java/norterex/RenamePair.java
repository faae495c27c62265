package norterex;

import org.jetbrains.annotations.NotNull;

/** A rename found by content: source and target path and the similarity score (0..100). */
public record RenamePair(@NotNull String source, @NotNull String target, int score) {
}
