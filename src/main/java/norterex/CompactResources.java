/*
 * Fixed labels for the compact diff options page: two section titles, the single column header of
 * the sides table and the toggle's label.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/** The texts of the compact diff options page. */
final class CompactResources {
	private CompactResources() {
	}

	@NotNull
	static String getLeftTitle() {
		return "Shown Sides";
	}

	@NotNull
	static String getRightTitle() {
		return "Compact Diff";
	}

	@NotNull
	static String[] getColumns() {
		return new String[] {"Show"};
	}

	@NotNull
	static String getToggleLabel() {
		return "Hide equal lines far from changes";
	}
}
