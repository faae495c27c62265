package norterex;

import org.jetbrains.annotations.NotNull;

// a named column of the hosting account list: how an account is described and how two accounts sort
abstract class AbstractProviderAction {
    @NotNull
    private final String name;

    protected AbstractProviderAction(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public abstract void execute(@NotNull Object item, @NotNull DescriptionBuilder builder);

    public abstract int compare(@NotNull Object item, @NotNull Object other, boolean reverse);
}
