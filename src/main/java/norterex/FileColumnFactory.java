package norterex;

import org.jetbrains.annotations.NotNull;

/** Creates the columns of the Git Files tables that depend on where the files are shown. */
final class FileColumnFactory {
    /** The directory of the file, relative to the repository root ("" for the root). */
    @NotNull
    TableColumn createDirectoryColumn() {
        return new FileColumn("Relative Directory", change -> {
            Range parent = change.getPath().getParent();
            return parent == null ? "" : parent.getPath();
        });
    }
}
