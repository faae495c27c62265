package norterex;

import org.jetbrains.annotations.Nullable;

// one row of a match list
public interface MatchItem {

    @Nullable
    MatchInfo getInfo();
}
