package norterex;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs an interactive rebase of the commits from a start (exclusive) up to HEAD with a todo list we prepare:
 * git reads it through the sequence editor, as the history rewrites do.
 */
final class RebaseExecutor implements AutoCloseable {

    private static final String AUTO_SQUASH_PREFIX = "fixup! ";

    /** Turns the commits to rebase (oldest first) into the todo list; null when the user cancelled. */
    private interface Planner {
        @Nullable
        List plan(@NotNull List<TodoEntry> commits, boolean autoSquash, boolean hasMerges);
    }

    @NotNull
    private final RepoContext4 context;
    @NotNull
    private final GitCommand2 command;
    @NotNull
    private final Planner planner;
    @Nullable
    private Path todoFile;
    private boolean abortable;

    private RebaseExecutor(@NotNull RepoContext4 context, @NotNull GitCommand2 command, @NotNull Planner planner) {
        this.context = context;
        this.command = command;
        this.planner = planner;
    }

    /** A rebase that stops at the given commit so that it can be modified or split. */
    @NotNull
    static RebaseExecutor create(@NotNull CommitId editCommit, @NotNull RepoContext4 context, @NotNull GitCommand2 command) {
        return new RebaseExecutor(context, command, (commits, autoSquash, hasMerges) -> {
            List todo = new ArrayList();
            for (TodoEntry entry : commits) {
                todo.add(CommitExecutions2.ofCommitEdit(entry.commitId, entry.commitId.equals(editCommit)));
            }
            return todo;
        });
    }

    /** A rebase whose steps the user arranges in the "Rewrite History" dialog. */
    @NotNull
    static RebaseExecutor create(@NotNull RepoContext4 context, @NotNull RebaseSettings settings, @NotNull CommitContext commitContext, @NotNull GitCommand2 command, @NotNull UiContext ui) {
        return new RebaseExecutor(context, command, (commits, autoSquash, hasMerges) -> {
            List<TodoEntry> entries = new ArrayList<>();
            TodoEntry previous = null;
            for (TodoEntry entry : commits) {
                boolean folded = autoSquash && previous != null && entry.message.startsWith(AUTO_SQUASH_PREFIX)
                                 && previous.message.startsWith(firstLine(entry.message.substring(AUTO_SQUASH_PREFIX.length())));
                entries.add(new TodoEntry(entry.commitId, entry.message, !folded));
                previous = entry;
            }
            final List[] todo = new List[1];
            Runnable open = () -> {
                RebaseInteractivePage page = new RebaseInteractivePage(entries, null, settings, commitContext, hasMerges, ui);
                if (page.open() == OptionPage.OK) {
                    todo[0] = page.getTodo();
                }
            };
            Display display = Display.getDefault();
            if (display.getThread() == Thread.currentThread()) {
                open.run();
            } else {
                display.syncExec(open);
            }
            return todo[0];
        });
    }

    /** Writes the todo list (oldest commit first) in git's format. */
    static void writeTodo(@NotNull List todo, @NotNull Path file) throws IOException {
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            if (todo.isEmpty()) {
                writer.write("noop\n"); // all commits dropped: the branch goes back to the rebase's base
            }
            for (Object item : todo) {
                CommitExecutions step = (CommitExecutions) item;
                List commits = step.getCommits();
                boolean single = commits.size() == 1;
                writer.write((single && step.isEdit() ? "edit " : "pick ") + ((CommitId) commits.get(0)).getHash() + "\n");
                for (Object squashed : commits.subList(1, commits.size())) {
                    writer.write("fixup " + ((CommitId) squashed).getHash() + "\n");
                }
                for (Object exec : step.getExecs()) {
                    writer.write("exec " + ((TodoExec) exec).getCommand() + "\n");
                }
                if (!single && step.isEdit()) {
                    writer.write("break\n");
                }
            }
        }
    }

    /**
     * Rebases the commits after {@code start} up to HEAD. A rebase that stops at a conflict or an "edit" step
     * stays in progress for the user to continue or abort; a cancelled dialog changes nothing.
     */
    void run(@NotNull Branch start, @Nullable Boolean autoSquash, @NotNull CommandResult result, @NotNull ProgressMonitor3 monitor, @NotNull RepoContext4 context) throws GitException2 {
        RepoConfig repo = context.getRepoConfig();
        ObjectId base = Ancestry.resolve(repo.getRepository(), start);
        if (base == null) {
            throw new GitException2("Can't resolve '" + start.getName() + "'.");
        }
        boolean[] hasMerges = new boolean[1];
        List<TodoEntry> commits = collectCommits(repo, base, hasMerges);
        if (commits.isEmpty()) {
            throw new GitException2("There are no commits to rebase.", "HEAD is already at '" + start.getName() + "'.");
        }
        List todo = planner.plan(commits, Boolean.TRUE.equals(autoSquash), hasMerges[0]);
        if (todo == null) {
            abortable = true;
            throw new GitException2("The rebase was cancelled.");
        }
        try {
            todoFile = Files.createTempFile("norterex-rebase", ".todo");
            writeTodo(todo, todoFile);
        } catch (IOException e) {
            throw new GitException2("Could not write the rebase todo list.", e);
        }
        String todoPath = PathUtils.absolutePath(todoFile).replace('\\', '/').replace(" ", "\\ ");
        Consumer<Map> environment = env -> {
            env.put("GIT_SEQUENCE_EDITOR", "cat " + todoPath + " >");
            env.put("GIT_EDITOR", "true");
        };
        try {
            context.getRebaseCommand().execute(new RebaseStart(new CommitId(base.name())), Boolean.FALSE, environment, monitor, result);
        } catch (GitException2 e) {
            abortable = Files.isDirectory(repo.getGitDir().resolve("rebase-merge"));
            throw e;
        }
    }

    /** Whether a failed run left a rebase in progress (or the user cancelled), so the failure needs no error dialog. */
    boolean isAbortable() {
        return abortable;
    }

    @Override
    public void close() {
        if (todoFile != null) {
            PathUtils.deleteQuietly(todoFile);
            todoFile = null;
        }
    }

    // the commits from HEAD back along first parents to base (exclusive), oldest first
    @NotNull
    private static List<TodoEntry> collectCommits(@NotNull RepoConfig repo, @NotNull ObjectId base, boolean[] hasMerges) throws GitException2 {
        List<TodoEntry> commits = new ArrayList<>();
        try (RevWalk walk = new RevWalk(repo.getRepository())) {
            ObjectId head = repo.getRepository().resolve("HEAD^{commit}");
            RevCommit current = head != null ? walk.parseCommit(head) : null;
            while (current != null && !current.equals(base)) {
                if (current.getParentCount() == 0) {
                    throw new GitException2("'" + base.name() + "' is not an ancestor of HEAD.");
                }
                hasMerges[0] |= current.getParentCount() > 1;
                commits.add(new TodoEntry(new CommitId(current.name()), current.getFullMessage(), true));
                current = walk.parseCommit(current.getParent(0));
            }
        } catch (IOException e) {
            throw new GitException2("Can't read the history of " + repo.getPath() + ".", e);
        }
        Collections.reverse(commits);
        return commits;
    }

    @NotNull
    private static String firstLine(@NotNull String text) {
        int end = text.indexOf('\n');
        return end < 0 ? text : text.substring(0, end);
    }
}
