/*
 * Applies a block list of edited lines to a file. It packs the lines, blocks and separator info
 * from the base class into a LineWriteRequest and hands that to LineWriter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ApplyLinesTask extends LinesTaskBase {

	public ApplyLinesTask(
			@NotNull RefKeyPath gitLocation,
			@NotNull BlockList blockList,
			@NotNull LineContents lineContents,
			@NotNull LineSeparatorInfo lineSeparatorInfo,
			@NotNull ClientEnvironmentFactory repoContexts,
			@NotNull ContextFactory callbacksFactory) {

		super(gitLocation, blockList, lineContents, lineSeparatorInfo, repoContexts, callbacksFactory);
	}

	@Override
	protected void writeLines (
			RefKeyPath contentsKey,
			BlockList blockList,
			LineContents lineContents,
			LineSeparatorInfo lineSeparatorInfo,
			@NotNull RepoContext4 repoContext) throws GitException2 {

		LineWriteRequest lineWriteRequest = new LineWriteRequest(blockList, lineContents, lineSeparatorInfo);
		// Writes to the key's path with the default progress monitor; a GitException2 from the
		// write goes to whoever called writeLines.
		LineWriter.write(contentsKey.getPath(), lineWriteRequest, repoContext, ProgressMonitor3.DEFAULT);
	}
}
