package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Which lines of a changed block correspond to each other: pairs of {old, new} offsets from the block's first lines. */
final class LineMatch {
	private final List<int[]> pairs;

	LineMatch(@NotNull List<int[]> pairs) {
		this.pairs = pairs;
	}

	@NotNull
	List<int[]> getPairs() {
		return pairs;
	}
}
