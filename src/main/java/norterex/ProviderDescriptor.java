package norterex;

import org.jetbrains.annotations.NotNull;

// a kind of hosting provider as offered when an account is added: the key it is registered under and its name
public final class ProviderDescriptor {
    @NotNull
    private final String key;
    @NotNull
    private final String name;

    public ProviderDescriptor(@NotNull String key, @NotNull String name) {
        this.key = key;
        this.name = name;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
