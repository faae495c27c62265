/*
 * Base for immutable selections made of keys, an exclusive flag and excluded keys. Subclasses turn
 * a selection into a CommitSelection for a given context.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Immutable.
 */
public abstract class SelectionBase<C> extends ModelObject {

    private final Set keys;
    private final boolean exclusive;
    private final Set excluded;

    protected SelectionBase(final Set keys, final boolean exclusive, final Set excluded) {
        // Copies each set before wrapping it, so the caller's sets can change later without
        // affecting this selection. The HashSet copy rejects a null set.
        this.keys = Collections.unmodifiableSet(new HashSet(keys));
        this.exclusive = exclusive;
        this.excluded = Collections.unmodifiableSet(new HashSet(excluded));
    }

    public final Set getKeys() {
        return keys;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public final Set getExcluded() {
        return excluded;
    }

    /** The commits to load for {@code context} ({@code null}: not loaded yet). */
    public abstract CommitSelection resolve(C context);
}
