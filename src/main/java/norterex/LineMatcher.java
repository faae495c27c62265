package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/** The line matches of the changed blocks of one diff, looked up by the block's first old and new line. */
final class LineMatcher {
	private final List<MatchBlock> blocks;

	LineMatcher(List blocks) {
		this.blocks = blocks;
	}

	@Nullable
	LineMatch match(int oldLine, int newLine) {
		for (MatchBlock block : blocks) {
			if (block.getOldLine() == oldLine && block.getNewLine() == newLine) {
				return block.getMatch();
			}
		}
		return null;
	}

	int size() {
		return blocks.size();
	}
}
