package norterex;

import org.jetbrains.annotations.NotNull;

/** A {@link LineMatch} anchored at the first old and new line of its changed block. */
final class MatchBlock {
	private final int oldLine;
	private final int newLine;
	private final LineMatch match;

	MatchBlock(int oldLine, int newLine, @NotNull LineMatch match) {
		this.oldLine = oldLine;
		this.newLine = newLine;
		this.match = match;
	}

	int getOldLine() {
		return oldLine;
	}

	int getNewLine() {
		return newLine;
	}

	@NotNull
	LineMatch getMatch() {
		return match;
	}
}
