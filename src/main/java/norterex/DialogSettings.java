package norterex;

import org.jetbrains.annotations.NotNull;

// where dialogs keep their size and options: a settings store
public final class DialogSettings {

    private final ViewSettings store;

    public DialogSettings(@NotNull ViewSettings store) {
        this.store = store;
    }

    @NotNull
    public ViewSettings getStore() {
        return store;
    }
}
