/*
 * Set-membership filter over three optional classifications. Each argument counts as a hit only
 * when it is non-null and contained in its own set, and the three hits are combined with AND or
 * OR. The negation flag is only stored and reported, and matches never inverts its own result.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public final class CompositeFilter implements GerritFilter {

    /**
     * Passes negated=false and requireAll=true with three empty sets, so matches returns false for
     * every input.
     */
    public static final CompositeFilter DEFAULT_FILTER =
            new CompositeFilter(Collections.emptySet(),
                    Collections.emptySet(),
                    Collections.emptySet(), false, true);
    private final Set entryTypes;
    private final Set objectKinds;
    private final Set itemKinds;
    private final boolean requireAll;
    private final boolean negated;

    /**
     * The argument order is negated before requireAll. Null sets are replaced by empty sets, so
     * matches needs no null checks.
     */
    public CompositeFilter(@Nullable Set entryTypes,
                           @Nullable Set objectKinds,
                           @Nullable Set itemKinds,
                           boolean negated, boolean requireAll) {
        this.negated = negated;
        this.entryTypes =
                entryTypes != null ? entryTypes : Collections.emptySet();
        this.objectKinds =
                objectKinds != null ? objectKinds : Collections.emptySet();
        this.itemKinds =
                itemKinds != null ? itemKinds : Collections.emptySet();
        this.requireAll = requireAll;
    }

    @Override
    public boolean matches(@Nullable EntryType entryType, @Nullable ObjectKind objectKind,
                           @Nullable ItemKind itemKind) {
        boolean matchesEntryType =
                entryType != null && this.entryTypes.contains(entryType);
        boolean matchesObjectKind =
                objectKind != null && this.objectKinds.contains(objectKind);
        boolean matchesItemKind =
                itemKind != null && this.itemKinds.contains(itemKind);
        // Example: an entryType in its set with the other two arguments null gives false under AND
        // and true under OR.
        return this.requireAll ?
                matchesEntryType && matchesObjectKind && matchesItemKind :
                matchesEntryType || matchesObjectKind || matchesItemKind;
    }

    @Override
    public boolean isNegated() {
        return this.negated;
    }
}
