/*
 * Runs as a pending task. run opens a repository context for the key's repository and hands the
 * lines to the subclass's writeLines. Once that succeeds, it reports the written key through the
 * callbacks factory.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/** Saves the edited lines of one side of a diff (the Index or the working-tree file) in the background. */
abstract class LinesTaskBase extends PendingTask {
    private final RefKeyPath contentsKey;
    private final BlockList blockList;
    private final LineContents lineContents;
    private final LineSeparatorInfo lineSeparatorInfo;
    private final ClientEnvironmentFactory repoContexts;
    private final ContextFactory callbacksFactory;

    LinesTaskBase(@NotNull RefKeyPath contentsKey, @NotNull BlockList blockList, @NotNull LineContents lineContents,
                  @NotNull LineSeparatorInfo lineSeparatorInfo, @NotNull ClientEnvironmentFactory repoContexts,
                  @NotNull ContextFactory callbacksFactory) {
        this.contentsKey = contentsKey;
        this.blockList = blockList;
        this.lineContents = lineContents;
        this.lineSeparatorInfo = lineSeparatorInfo;
        this.repoContexts = repoContexts;
        this.callbacksFactory = callbacksFactory;
    }

    /**
     * Implemented for each target; the repository context is open only during this call and is
     * closed right after it.
     */
    protected abstract void writeLines(RefKeyPath contentsKey, BlockList blockList, LineContents lineContents,
                                       LineSeparatorInfo lineSeparatorInfo, @NotNull RepoContext4 repoContext) throws GitException2, IOException;

    @Override
    public final void run(@NotNull CommandResult result) throws GitException2 {
        // With no blocks there is nothing to save, so no context is opened and linesWritten is not
        // called.
        if (blockList.isEmpty()) {
            return;
        }
        try (RepoContext4 repoContext = repoContexts.createClientEnvironment(contentsKey.getRepo())) {
            writeLines(contentsKey, blockList, lineContents, lineSeparatorInfo, repoContext);
        }
        catch (IOException e) {
            // IO failures while writing become a GitException2 naming the file path, and
            // linesWritten is then skipped.
            throw new GitException2("Could not save '" + contentsKey.getPath() + "': " + e.getMessage(), e);
        }
        callbacksFactory.linesWritten(contentsKey);
    }
}
