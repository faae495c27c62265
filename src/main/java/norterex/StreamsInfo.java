/*
 * Holds what a preview spec supplies to PreviewLoader.loadLines. That is a contents source per
 * side, either of which may be null, plus flags for block editing per side, for reporting mixed
 * line endings, and for requiring the repository's detected separator.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class StreamsInfo {
	@Nullable
	public final ContentsSource leftFactory;

	@Nullable
	public final ContentsSource rightFactory;

	public final boolean leftBlocks;

	public final boolean rightBlocks;

	public final boolean mixedEolAllowed;
	public final boolean useGitLineSeparators;

	public StreamsInfo (
			@Nullable ContentsSource leftFactory,
			@Nullable ContentsSource rightFactory,
			boolean leftBlocks,
			boolean rightBlocks,
			boolean mixedEolAllowed,
			boolean useGitLineSeparators) {

		this.leftFactory = leftFactory;
		this.rightFactory = rightFactory;
		this.leftBlocks = leftBlocks;
		this.rightBlocks = rightBlocks;
		this.mixedEolAllowed = mixedEolAllowed;
		this.useGitLineSeparators = useGitLineSeparators;
	}
}
