package norterex;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/** What a tab shares with the table it creates: the key the table's focus is known under in the window. */
final class SharedState {
    private static final AtomicInteger COUNT = new AtomicInteger();

    @NotNull
    private final String key;

    private SharedState(@NotNull String key) {
        this.key = key;
    }

    @NotNull
    static SharedState create() {
        return new SharedState("shared." + COUNT.incrementAndGet());
    }

    @NotNull
    String focusedKey() {
        return key;
    }
}
