package norterex;

import org.jetbrains.annotations.NotNull;

/** Writes a piece of text into a description. */
interface StringConsumer {
    void accept(@NotNull String input, @NotNull DescriptionBuilder out);
}
