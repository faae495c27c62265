package norterex;

import org.jetbrains.annotations.NotNull;

/** Headings of the sections of a row's tooltip ("Location: ..."). */
public final class Sections {
    private Sections() {
    }

    public static void writeHeading(@NotNull String title, @NotNull DescriptionBuilder builder) {
        builder.appendBold(title + ": ");
    }
}
