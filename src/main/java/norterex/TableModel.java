package norterex;

import org.jetbrains.annotations.Nullable;

/** The rows of a custom-painted table. */
public interface TableModel {
    int getRowCount();

    /** The row ({@link TableRow}) at {@code index}, or null when it is not loaded. */
    @Nullable
    Object getRow(int index);

    /** Tells the table its rows changed. */
    void refresh();
}
