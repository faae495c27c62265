/*
 * Pairs a gitattributes file pattern with an unmodifiable copy of its entries; addEntry builds a
 * new ConfigRules rather than changing this one, so the pattern and entry list of an instance stay
 * as constructed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** The gitattributes entries written for one file pattern. */
public final class ConfigRules {
    private final @NotNull String pattern;
    private final @NotNull List<EolConfigEntry> entries;

    public ConfigRules(@NotNull String pattern, @NotNull List<EolConfigEntry> entries) {
        this.pattern = pattern;
        // Copying first means later changes to the caller's list do not reach these rules.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /** The rules with the entry added. */
    public static @NotNull ConfigRules addEntry(@NotNull EolConfigEntry entry, @NotNull ConfigRules rules) {
        List<EolConfigEntry> entries = new ArrayList<>(rules.entries);
        entries.add(entry);
        return new ConfigRules(rules.pattern, entries);
    }

    public @NotNull String getPattern() {
        return pattern;
    }

    public @NotNull List<EolConfigEntry> getEntries() {
        return entries;
    }
}
