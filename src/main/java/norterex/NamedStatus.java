/*
 * Pairs a name with the ChangeArea that says where its changes are. Both are fixed at construction
 * and must not be null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A change state with a name.
 */
public class NamedStatus {

    private final String name;
    private final ChangeArea state;

    public NamedStatus(@NotNull final String name, @NotNull final ChangeArea state) {
        this.name = name;
        this.state = state;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public ChangeArea getState() {
        return state;
    }
}
