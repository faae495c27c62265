package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the key stroke bound to an action id (e.g. AcceleratorConfig.getGlobalAccelerators()::get)
public interface KeySource {

    // null: the action has no key
    @Nullable
    KeyStroke get(@NotNull ActionId id);
}
