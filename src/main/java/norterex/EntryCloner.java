package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes a copy of a tree entry that carries the given rename information (or none). */
public interface EntryCloner {
    @NotNull
    LocalEntry cloneWithRename(@NotNull LocalEntry entry, @Nullable RenameInfo rename);
}
