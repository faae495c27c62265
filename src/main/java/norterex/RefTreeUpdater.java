package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Changes the fetch refspecs of a remote (`remote.<name>.fetch`). */
final class RefTreeUpdater {
    private RefTreeUpdater() {
    }

    /** Removes the refspecs {@code remove} and adds {@code add} ({@link RefSpec}s), then saves the config. */
    static void apply(@NotNull ConfigStore2 config, @NotNull RefInfo remote, @NotNull List add, @NotNull List remove) {
        String[] values = config.getValues("remote", remote.getName(), "fetch");
        List<String> specs = new ArrayList<>(Arrays.asList(values != null ? values : new String[0]));
        for (Object spec : remove) {
            specs.remove(((RefSpec) spec).toSpec());
        }
        for (Object spec : add) {
            String text = ((RefSpec) spec).toSpec();
            if (!specs.contains(text)) {
                specs.add(text);
            }
        }
        config.set("remote", remote.getName(), "fetch", specs);
        config.save();
    }
}
