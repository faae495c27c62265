package norterex;

import org.jetbrains.annotations.NotNull;

/** A gitattributes line that sets the {@code eol} attribute for the files matching a pattern. */
public final class EolConfigEntry {
    private final @NotNull String pattern;
    private final @NotNull EolStyle eolStyle;

    public EolConfigEntry(@NotNull String pattern, @NotNull EolStyle eolStyle) {
        this.pattern = pattern;
        this.eolStyle = eolStyle;
    }

    public @NotNull String getPattern() {
        return pattern;
    }

    public @NotNull EolStyle getEolStyle() {
        return eolStyle;
    }
}
