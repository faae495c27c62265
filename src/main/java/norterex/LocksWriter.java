package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Writes the Git LFS locks of a repository as JSON (`git lfs locks --json`). */
public final class LocksWriter extends PathspecCommand {

    public LocksWriter(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 runner) {
        super(repoKey, runner);
    }

    /**
     * @param all    ask the LFS server for all locks, else list the locally known ones (`--local`)
     * @param verify with the server, mark which locks are ours (`--verify`)
     */
    public void write(@NotNull OutputStream out, boolean all, boolean verify, @NotNull ProgressMonitor3 monitor) throws GitException2 {
        List<String> args = new ArrayList<>();
        args.add("locks");
        args.add("--json");
        if (!all) {
            args.add("--local");
        } else if (verify) {
            args.add("--verify");
        }
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        int exitCode = execute("lfs", args, new ProcessStreams() {
            @Override
            public OutputStream getStdout() {
                return out;
            }

            @Override
            public OutputStream getStderr() {
                return errors;
            }

            @Override
            public InputStream getStdin() {
                return new ByteArrayInputStream(new byte[0]);
            }
        }, null, monitor);
        if (exitCode != 0) {
            throw new GitException2("Could not list the LFS locks.", new String(errors.toByteArray(), StandardCharsets.UTF_8).trim());
        }
    }
}
