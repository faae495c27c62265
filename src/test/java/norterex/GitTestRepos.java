package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes repositories for the tests with the real git.
 */
final class GitTestRepos {
    private GitTestRepos() {
    }

    static String git(Path dir, String... args) throws IOException, InterruptedException {
        // --no-optional-locks: a test's `git status` takes no index lock that a job of the program would meet
        final List<String> command = new ArrayList<>(Arrays.asList("git", "--no-optional-locks", "-c", "user.name=Test", "-c", "user.email=test@example.com"));
        command.addAll(Arrays.asList(args));
        // Retries only a collision on index.lock, at most 21 runs (attempts 0 to 20) 100 ms apart;
        // any other failure throws at once with git's output.
        for (int attempt = 0; ; attempt++) {
            final Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
            // All output is read before waitFor so a full pipe never stalls git; stderr is merged
            // in, which is where the index.lock message appears.
            final String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() == 0) {
                return output.trim();
            }
            if (attempt == 20 || !output.contains("index.lock': File exists")) {
                throw new IOException("git " + String.join(" ", args) + ": " + output);
            }
            Thread.sleep(100); // the program's own refresh holds the index lock for a moment
        }
    }

    /** A repository with one commit of the file "a.txt". */
    static Path repository(Path dir) throws IOException, InterruptedException {
        Files.createDirectories(dir);
        // -b main makes the branch name fixed whatever the user's git default is, since the tests
        // check out "main" by name.
        git(dir, "init", "-q", "-b", "main");
        Files.writeString(dir.resolve("a.txt"), "a\n");
        git(dir, "add", "a.txt");
        git(dir, "commit", "-q", "-m", "first");
        return dir;
    }

    static GitProcessRunner runner() {
        return new GitProcessRunner(null, new TaskRunner());
    }
}
