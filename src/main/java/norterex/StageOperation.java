/*
 * Collects the range of each file and stages them all in one StageCommand run on the first file's
 * repository. Temp files go under the JVM's temporary directory.
 */
package norterex;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Stages files of one repository ({@code git add}), e.g. to mark a conflict as resolved. */
final class StageOperation extends SingleRepoOperation {
    private final @NotNull List<RefKeyPath> files;

    /** @param files files of one repository */
    StageOperation(@NotNull List<RefKeyPath> files) {
        // The first file decides the repository, so the list must not be empty (get(0) throws on
        // an empty list).
        super(files.get(0).getRepo());
        // Copied, so later changes to the caller's list do not change what gets staged.
        this.files = new ArrayList<>(files);
    }

    @Override
    protected @Nullable EdtTask executeOnRepository(@NotNull RefKeyPath path, @NotNull RepoContext4 environment, @NotNull GitCommand2 task,
                                                    @NotNull CommandListener2 listener, @NotNull CommandResult result, @NotNull CancelFlag cancelFlag) throws GitException2 {
        List<Range> ranges = new ArrayList<>();
        for (RefKeyPath file : files) {
            ranges.add(file.getRange());
        }
        TempFileFactory tempFiles = new TempFileFactory(Paths.get(System.getProperty("java.io.tmpdir")));
        try {
            new StageCommand(environment.getRepoKey(), environment, environment.getRepoConfig(), tempFiles)
                    .stageChanges(ranges, false, true, task.getMonitor(), result);
        } finally {
            // Runs in finally, so the node is reported as changed even when staging throws
            // partway.
            listener.notifyChanged(path, TreeNode.CHANGED, false);
        }
        return null;
    }
}
