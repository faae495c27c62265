/*
 * Wraps a remote's name as a value. Equality and hash go by the name string alone, so two
 * instances with the same name are interchangeable as set or map keys, and toString gives the bare
 * name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RemoteName implements BranchHandle {

    private final String name;

    public RemoteName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RemoteName && name.equals(((RemoteName) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
