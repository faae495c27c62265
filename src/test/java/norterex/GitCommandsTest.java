/*
 * Exercises individual command classes against real git repositories. The tests cover a clone with
 * progress reporting, setting a config value, telling clean from modified, surfacing git's error
 * text, and ending a long-running command through a CancelFlag. The last test stages 500 long
 * paths and expects them to go through --pathspec-from-file instead of the command line.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GitCommandsTest {
    @TempDir
    Path tmp;

    @Test
    void cloneReportsProgressAndCreatesTheRepository() throws Exception {
        final Path origin = GitTestRepos.repository(tmp.resolve("origin"));
        // Twenty commits, c0 to c19, give the clone something to transfer; the last message is
        // checked in the clone.
        for (int i = 0; i < 20; i++) {
            Files.writeString(origin.resolve("f" + i), "content " + i);
            GitTestRepos.git(origin, "add", ".");
            GitTestRepos.git(origin, "commit", "-q", "-m", "c" + i);
        }
        final List<Long> progress = new ArrayList<>();
        final CommandResult result = new CommandResult() {
            @Override
            public void setProgress(long value, long maximum) {
                // Only the progress values are recorded, and the test needs at least one.
                progress.add(value);
            }

            @Override
            public void setText(String text) {
            }
        };
        final Path clone = tmp.resolve("clone");
        new CloneCommand(tmp, GitTestRepos.runner()).clone(new CloneSource("file://" + origin), null, 0, clone, ProgressMonitor3.NONE, result,
                                                            CancelFlag.NONE);
        assertEquals("c19", GitTestRepos.git(clone, "log", "-1", "--format=%s"));
        assertFalse(progress.isEmpty());
    }

    @Test
    void configCommandSetsTheRepositoryValue() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        new ConfigCommand(new RepoKey(repo), GitTestRepos.runner()).setConfig("norterex.test", "yes", ProgressMonitor3.NONE);
        assertEquals("yes", GitTestRepos.git(repo, "config", "norterex.test"));
    }

    @Test
    void statusCommandTellsCleanFromModified() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        final DiffStatusCommand status = new DiffStatusCommand(new RepoKey(repo), GitTestRepos.runner());
        assertTrue(status.isClean(false, false));
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        assertFalse(status.isClean(false, false));
        assertFalse(status.hasConflicts());
    }

    @Test
    void failingCommandRaisesGitsMessage() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        final GitException2 e = assertThrows(GitException2.class,
                                             () -> new TagDeleteCommand(repo, GitTestRepos.runner()).deleteTag("missing", ProgressMonitor3.NONE));
        assertTrue(e.getMessage().contains("missing"), e.getMessage());
    }

    @Test
    void cancelEndsARunningCommand() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        // An alias starting with ! runs a shell command, so `git wait` keeps running for 30
        // seconds unless ended.
        GitTestRepos.git(repo, "config", "alias.wait", "!sleep 30");
        final long start = System.currentTimeMillis();
        // The flag turns true once 500 ms have passed since start.
        final CancelFlag cancel = () -> System.currentTimeMillis() - start > 500;
        // The empty anonymous subclass only gives an instance to call execute on.
        final GitCommand3 command = new GitCommand3(repo, GitTestRepos.runner()) {
        };
        assertThrows(GitException2.class, () -> command.execute("wait", new ArrayList(), ProgressMonitor3.NONE, false, null, cancel, null));
        // Finishing in under 10 seconds, against a 30-second sleep, shows the process was ended
        // and not waited out.
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test
    void longPathListsGoThroughPathspecFromFile() throws Exception {
        final Path repo = GitTestRepos.repository(tmp.resolve("repo"));
        final List<Range> files = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            // Each name is about 75 characters, so 500 of them come to roughly 38,000 characters
            // of arguments.
            final String name = "a-file-with-a-rather-long-name-so-that-the-command-line-grows-too-long-" + i + ".txt";
            Files.writeString(repo.resolve(name), "x");
            files.add(Range.of(name));
        }
        final List<String> commandLines = new ArrayList<>();
        final ProgressMonitor3 monitor = new ProgressMonitor3() {
            @Override
            public void showExecutedCommand(Path workingPath, List args) {
                commandLines.add(String.join(" ", args));
            }

            @Override
            public void onInfo(String message) {
            }

            @Override
            public void onOutput(String output) {
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onDone() {
            }
        };
        final RepoConfig config = new RepositoryPool(() -> null, RepositoryConfig.DEFAULT).open(repo);
        new StageCommand(new RepoKey(repo), GitTestRepos.runner(), config, new TempFileFactory(tmp)).stageChanges(files, true, true, monitor, CommandResult.NONE);
        // All 500 files must end up staged.
        assertEquals(500, GitTestRepos.git(repo, "diff", "--cached", "--name-only").split("\n").length);
        assertTrue(commandLines.stream().anyMatch(c -> c.contains("--pathspec-from-file")), commandLines.toString());
    }
}
