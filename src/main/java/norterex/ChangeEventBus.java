package norterex;

import org.jetbrains.annotations.NotNull;

// the changes (repositories, settings) that views showing derived text refresh on; whoever changes such state fires getNotifier()
public final class ChangeEventBus {

    private final ChangeListeners notifier = new ChangeListeners();

    @NotNull
    public ChangeListeners getNotifier() {
        return notifier;
    }
}
