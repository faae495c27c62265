package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;

// the background services of a window (background fetch, poll, refresh) and whether each is running now
public final class ServiceRegistry {

    private final Map<String, BooleanSupplier> services = new LinkedHashMap<>();

    public synchronized void register(@NotNull String name, @NotNull BooleanSupplier running) {
        services.put(name, running);
    }

    // e.g. "Background fetch: on, Refresh: off"
    @NotNull
    public synchronized String getStatusText() {
        final StringBuilder text = new StringBuilder();
        for (Map.Entry<String, BooleanSupplier> service : services.entrySet()) {
            text.append(text.length() > 0 ? ", " : "").append(service.getKey()).append(service.getValue().getAsBoolean() ? ": on" : ": off");
        }
        return text.length() > 0 ? text.toString() : "No services";
    }
}
