package norterex;

/**
 * A row of a commit table (Log, file history); the columns cast it to the data they show.
 */
public interface TableRow {
}
