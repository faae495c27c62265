package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names the section of the settings in which a hosting provider keeps its accounts.
 */
public final class Settings2 {
    private final String section;

    public Settings2(@NotNull String section) {
        this.section = section;
    }

    @NotNull
    public String getSection() {
        return this.section;
    }
}
