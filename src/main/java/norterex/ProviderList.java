package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

// the list of configured hosting accounts that its columns describe
final class ProviderList {
    @NotNull
    private final ProviderState state;

    ProviderList(@NotNull ProviderState state) {
        this.state = state;
    }

    @NotNull
    List getItems() {
        return state.getItems();
    }
}
