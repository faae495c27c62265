/*
 * Returns fixed column header texts.
 */
package norterex;

public final class ColumnLabels {
	public static String idLabel() {
		return "ID";
	}

	public static String authorLabel() {
		return "Author";
	}

	public static String dateLabel() {
		return "Date";
	}

	public static String committerLabel() {
		return "Committer";
	}

	public static String commitDateLabel() {
		return "Commit Date";
	}
}
