// Stands in for the svngitkit operation base (GsOperation): runs under the repository's SVN lock, doing its work with `git svn`.
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SvnOperation {
    protected final SvnWorkingCopy workingCopy;
    @Nullable
    private SvnConfig config;

    protected SvnOperation(@NotNull SvnWorkingCopy workingCopy) {
        this.workingCopy = workingCopy;
    }

    public void setConfig(@Nullable SvnConfig config) {
        this.config = config;
    }

    @Nullable
    protected SvnConfig getConfig() {
        return config;
    }

    public final void execute(@NotNull ProgressAdapter progress) throws VcsException {
        Repository2 repository = workingCopy.getRepository();
        File lock = repository.getLockFile(SvnLocation.DEFAULT);
        try {
            Files.createDirectories(lock.getParentFile().toPath());
            Files.write(lock.toPath(), getClass().getSimpleName().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
        } catch (IOException e) {
            throw new VcsException("The SVN repository is locked by another operation (" + lock + ")", e);
        }
        try {
            progress.checkCancelled();
            run(progress);
        } finally {
            lock.delete();
            repository.refreshState();
        }
    }

    public final void perform(@NotNull ProgressCallback callback) throws VcsException {
        execute(new ProgressAdapter(CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE));
        callback.onDone();
    }

    protected abstract void run(@NotNull ProgressAdapter progress) throws VcsException;

    /** Runs {@code git svn <args>}, with the authors file of the config where the command maps authors. */
    @NotNull
    protected final String gitSvn(@NotNull ProgressAdapter progress, @NotNull String... args) throws VcsException {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        File authors = null;
        try {
            if (config != null && !config.getAuthors().isEmpty() && isAuthorsCommand(args[0])) {
                authors = File.createTempFile("svn-authors", ".txt");
                config.getAuthors().write(authors);
                all.add(1, "--authors-file=" + authors.getAbsolutePath());
            }
            return workingCopy.getBridge().git(progress, "svn", all.toArray(new String[0]));
        } catch (IOException e) {
            throw VcsException.wrap(e);
        } finally {
            if (authors != null) {
                authors.delete();
            }
        }
    }

    @NotNull
    protected final String git(@NotNull ProgressAdapter progress, @NotNull String command, @NotNull String... args) throws VcsException {
        return workingCopy.getBridge().git(progress, command, args);
    }

    private static boolean isAuthorsCommand(String command) {
        return command.equals("fetch") || command.equals("rebase") || command.equals("dcommit");
    }
}
