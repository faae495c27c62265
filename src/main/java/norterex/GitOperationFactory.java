/*
 * Abstract source of git command objects bound to a project directory. Subclasses supply low-level
 * GitCommand creation and the VcsType. Each final create method builds one command class and
 * passes this factory along with the path. Commands that take an IndexState get it in their
 * constructor, except commit, which gets it through withIndexState.
 */
package norterex;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class GitOperationFactory {
    @NotNull
    public abstract GitCommand createCommand(File projectPath,
                                             List settingsList);

    @NotNull
    public abstract VcsType getType();

    public final StatusCommand createStatusCommand(File projectPath) {
        return new StatusCommand(this, projectPath);
    }

    public final LogCommand2 createLogCommand(File projectPath, IndexState index) {
        return new LogCommand2(this, projectPath, index);
    }

    public final DiffCommand createDiffCommand(File projectPath) {
        return new DiffCommand(this, projectPath);
    }

    public final BlameCommand createBlameCommand(File projectPath, IndexState indexState) {
        return new BlameCommand(this, projectPath, indexState);
    }

    public final AddCommand createAddCommand(File projectPath) {
        return new AddCommand(this, projectPath);
    }

    public final RemoveCommand2 createRemoveCommand(File projectPath) {
        return new RemoveCommand2(this, projectPath);
    }

    /**
     * Returns the result of withIndexState, so the index state is attached before the caller sees
     * the command.
     */
    public final CommitCommand createCommitCommand(File projectPath, IndexState index) {
        return new CommitCommand(this, projectPath)
                .withIndexState(index);
    }

    public final FetchCommand2 createFetchCommand(File projectPath) {
        return new FetchCommand2(this, projectPath);
    }

    public final PullCommand2 createPullCommand(File projectPath) {
        return new PullCommand2(this, projectPath);
    }

    public final PushCommand3 createPushCommand(File projectPath) {
        return new PushCommand3(this, projectPath);
    }

    public final ResetCommand2 createResetCommand(File projectPath) {
        return new ResetCommand2(this, projectPath);
    }
}
