package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/** Writes the header line of an {@link InfoSection}. */
final class InfoSectionWriter {
    private InfoSectionWriter() {
    }

    /** Writes the section's header (with its date) in the header style; false if the section has nothing to print. */
    static boolean writeHeader(@NotNull InfoSection section, @NotNull DescriptionBuilder writer, @NotNull DateFormat dateFormat,
                               @NotNull TextStyle headerStyle, @NotNull TextStyle detailStyle) {
        if (!section.isPrintable()) {
            return false;
        }
        writer.setStyle(headerStyle);
        section.printWithDate(writer, dateFormat);
        writer.setStyle(detailStyle);
        return true;
    }
}
