package norterex;

import org.jetbrains.annotations.Nullable;

/** What a refresh of the Log has to show: the commit it has to load (even beyond its limits), or null. */
public interface RefreshHint {
    @Nullable
    CommitId getFocus();
}
