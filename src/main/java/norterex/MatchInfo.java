package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

// how an item matches its counterpart on the first and second side
public interface MatchInfo {

    // null: not matched
    @Nullable
    MatchType getMatchType();

    @Nullable
    List getMatches();

    boolean isSelectable();

    boolean isHighlighted();

    boolean isModifiedContent();

    boolean isModifiedFirst();

    boolean isModifiedSecond();

    boolean isCreatedFirst();

    boolean isCreatedSecond();
}
