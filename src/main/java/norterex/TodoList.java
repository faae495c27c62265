package norterex;

import java.util.ArrayList;

/**
 * The rows of the interactive rebase, newest commit first.
 */
final class TodoList extends ArrayList<RebaseTodoItem> {
}
