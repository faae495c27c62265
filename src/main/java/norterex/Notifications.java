package norterex;

import org.jetbrains.annotations.NotNull;

/** The notification area of a window: shows notices and takes them away. */
public interface Notifications {
    void show(@NotNull Notice notice);

    /** @param reason why it goes: 0 closed by the user, 1 dismissed for good, -1 no longer applies */
    void hide(@NotNull Notice notice, int reason);
}
