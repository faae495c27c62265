package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** A most-recent-first list of strings (e.g. URLs), kept in the settings as one value with a line per entry. */
public final class StringHistory {

    private final List<String> entries = new ArrayList<>();

    /** Reads the list from the application settings, or from the view settings where older versions kept it. */
    public void load(@NotNull String key, @NotNull ViewSettings viewSettings, @NotNull SettingsStore appSettings) {
        String value = appSettings.isSet(key) ? appSettings.getString(key, null) : viewSettings.getString(key, null);
        entries.clear();
        if (value != null) {
            for (String entry : Arrays.asList(value.split("\n"))) {
                if (!entry.isEmpty() && !entries.contains(entry)) {
                    entries.add(entry);
                }
            }
        }
    }

    @NotNull
    public List getEntries() {
        return new ArrayList<>(entries);
    }

    /** Puts {@code entry} first and keeps at most {@code maxEntries}. */
    public void add(@NotNull String entry, int maxEntries) {
        entries.remove(entry);
        entries.add(0, entry);
        while (entries.size() > maxEntries) {
            entries.remove(entries.size() - 1);
        }
    }

    public void save(@NotNull String key, @NotNull SettingsStore appSettings) {
        appSettings.setString(key, String.join("\n", entries));
    }
}
