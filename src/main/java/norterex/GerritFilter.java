/*
 * Contract for a filter that tests three nullable classifications, with a negation flag reported
 * apart from the match result.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface GerritFilter {

    boolean matches(@Nullable EntryType entryType, @Nullable ObjectKind objectKind,
                    @Nullable ItemKind itemKind);

    boolean isNegated();

}
