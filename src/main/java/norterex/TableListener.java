package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Told when rows of a table are opened (double-click or Enter). */
interface TableListener {
    void rowsActivated(@NotNull List rows);
}
