/*
 * Writes a block list of lines back to the file at the key's path through LineReverter, using the
 * given separator info.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class RevertLinesTask extends LinesTaskBase {
	public RevertLinesTask(
			@NotNull RefKeyPath contentsKey,
			@NotNull BlockList blockList,
			@NotNull LineContents lineContents,
			@NotNull LineSeparatorInfo lineSeparatorInfo,
			@NotNull ClientEnvironmentFactory repoContexts,
			@NotNull ContextFactory callbacksFactory) {

		super(contentsKey, blockList, lineContents, lineSeparatorInfo, repoContexts, callbacksFactory);
	}

	@Override
	protected void writeLines (
			RefKeyPath contentsKey,
			BlockList blockList,
			LineContents lineContents,
			LineSeparatorInfo lineSeparatorInfo,
			@NotNull RepoContext4 repoContext) throws IOException {

		// Unlike the apply task, it does not use the repository context, and its IOException
		// propagates out of writeLines.
		LineReverter.revert(contentsKey.getPath(), blockList, lineContents, lineSeparatorInfo);
	}
}
