package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Receives the directories and entries of an {@link EntryTree} that a {@link EntryTree#walk} covers. */
public interface TreeEntryListener {
    void directoryScanned(@NotNull Range path, @Nullable DirNode directory);

    void entryScanned(@NotNull LocalEntry entry);
}
