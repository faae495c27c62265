package norterex;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Removes files of one repository from the index and the working tree ({@code git rm}), e.g. to resolve a delete conflict. */
final class RemoveOperation extends SingleRepoOperation {
    private final @NotNull List<RefKeyPath> files;
    private final boolean force;

    /** @param files files of one repository; {@code force} removes them even when they have changes */
    RemoveOperation(@NotNull List<RefKeyPath> files, boolean force) {
        super(files.get(0).getRepo());
        this.files = new ArrayList<>(files);
        this.force = force;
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
            new RemoveCommand(environment.getRepoKey(), environment, tempFiles).remove(ranges, false, force, task.getMonitor(), result);
        } finally {
            listener.notifyChanged(path, TreeNode.CHANGED, false);
        }
        return null;
    }
}
