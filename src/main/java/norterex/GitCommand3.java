/*
 * Runs git subcommands for one repository path through a ProcessRunner2. The execute overloads
 * form a chain that ends in the package-private execute, which calls runProcess. Monitor-based
 * overloads wrap the monitor in a GitMessageHandler. Handler-based overloads adapt the handler
 * back to a ProgressMonitor3 and then check the exit code. Stream-based overloads wrap a monitor
 * in MonitorStreams. The void overloads and those taking a GitMessageHandler throw on an
 * unexpected exit code; the other int-returning overloads hand back the raw code for the caller to
 * judge.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitCommand3 {
    protected static final Logger LOG = LoggerFactory.getLogger("norterex.operation.cgit");
    /**
     * Passed to runProcess with every command, since all overloads end in the same call.
     */
    private final Path repoPath;
    private final ProcessRunner2 context;

    protected GitCommand3(@NotNull Path repoPath, @NotNull ProcessRunner2 context) {
        this.repoPath = repoPath;
        this.context = context;
    }

    protected final ProcessRunner2 getContext() {
        return this.context;
    }

    protected final String getRepositoryName() throws AuthException, StorageException {
        return this.context.getOutput();
    }

    protected final void execute(String command, List options, @NotNull ProgressMonitor3 progressMonitor) throws GitException2 {
        this.execute(command, options, progressMonitor, false, null, null, null);
    }

    protected final void execute(String command, List options, @NotNull ProgressMonitor3 progressMonitor, @Nullable ProgressLineTracker progressLineTracker) throws GitException2 {
        this.execute(command, options, progressMonitor, false, null, null, progressLineTracker);
    }

    protected final void execute(String command, List options, @NotNull ProgressMonitor3 progressMonitor, boolean trim, @Nullable String outputEncoding, @Nullable CancelFlag cancelFlag, @Nullable ProgressLineTracker progressLineTracker) throws GitException2 {
        this.execute(command, options, progressMonitor, trim, outputEncoding, cancelFlag, progressLineTracker, false);
    }

    protected final void execute(String command, List options, @NotNull GitMessageHandler handler, boolean trim, @Nullable String outputEncoding, @Nullable CancelFlag cancelFlag) throws GitException2 {
        // An empty expected-codes array means only exit code 0 is accepted.
        this.execute(command, options, handler, trim, outputEncoding, new int[0], cancelFlag);
    }

    protected final int execute(String command, List options, @NotNull GitMessageHandler handler, boolean trim, @Nullable String outputEncoding, int[] expectedCodes, @Nullable CancelFlag cancelFlag) throws GitException2 {
        return this.execute(command, options, null, handler, trim, outputEncoding, expectedCodes, cancelFlag);
    }

    protected final int execute(String command, List options, @Nullable Consumer processStarter, @NotNull GitMessageHandler messageHandler, boolean trim, @Nullable String outputEncoding, int[] expectedCodes, @Nullable CancelFlag cancelFlag) throws GitException2 {
        // The same handler that receives the output through the adapter is the one asked to build
        // any exit-code exception.
        int n = this.execute(command, options, processStarter, ProgressMonitorAdapter.adapt(messageHandler), trim, outputEncoding, cancelFlag);
        return this.checkExitCode(command, messageHandler, expectedCodes, n);
    }

    /**
     * Returns the raw exit code; no handler is involved, so a non-zero exit is not turned into an
     * exception here.
     */
    protected final int execute(String command, List options, ProgressMonitor3 progressMonitor, @Nullable CancelFlag cancelFlag) throws GitException2 {
        MonitorStreams streams = new MonitorStreams(progressMonitor);
        return this.execute(command, options, null, streams, cancelFlag, false, null, progressMonitor);
    }

    protected final int execute(String command, List options, ProcessStreams outputToStdout, @Nullable CancelFlag cancelFlag, ProcessCallback consoleOutputListener) throws GitException2 {
        return this.execute(command, options, outputToStdout, cancelFlag, false, consoleOutputListener);
    }

    protected final int execute(String command, List options, ProcessStreams outputToStdout, @Nullable CancelFlag cancelFlag, boolean cancelAware, ProcessCallback consoleOutputListener) throws GitException2 {
        return this.execute(command, options, null, outputToStdout, cancelFlag, cancelAware, null, consoleOutputListener);
    }

    protected final int execute(String command, List options, @Nullable Consumer processStarter, ProgressMonitor3 progressMonitor, boolean trim, @Nullable String outputEncoding, @Nullable CancelFlag cancelFlag) throws GitException2 {
        MonitorStreams monitorStreams = new MonitorStreams(progressMonitor);
        return this.execute(command, options, processStarter, monitorStreams, cancelFlag, trim, outputEncoding, progressMonitor);
    }

    /**
     * Lowest level of the chain: a null processStarter, outputEncoding or cancelFlag is passed to
     * runProcess unchanged.
     */
    int execute(String command, List options, @Nullable Consumer processStarter, ProcessStreams outputToStdout, @Nullable CancelFlag cancelFlag, boolean trim, @Nullable String outputEncoding, ProcessCallback consoleOutputListener)
            throws GitException2 {
        // The Check fails when outputEncoding names a charset that StringUtils.charsetOf cannot
        // resolve; null skips the test.
        Check.check(outputEncoding == null || StringUtils.charsetOf(outputEncoding) != null);
        // options is a raw List, so any non-String element makes toArray throw
        // ArrayStoreException.
        return this.context.runProcess(command, this.repoPath, processStarter, outputToStdout.getStdout(), outputToStdout.getStderr(), outputToStdout.getStdin(), trim, outputEncoding, cancelFlag, consoleOutputListener, (String[]) options.toArray(new String[0]));
    }

    // expectedCodes must be sorted; exit code 0 is always accepted.
    int checkExitCode(String actionName, @NotNull GitMessageHandler messageHandler, int[] expectedCodes, int exitCode) throws GitCommandException {
        // Example: with expectedCodes {1}, exit 1 gives a non-negative search index and is
        // returned, while exit 128 gives a negative index and throws the handler's exception. An
        // unsorted array can miss codes it contains.
        if (exitCode != 0 && Arrays.binarySearch(expectedCodes, exitCode) < 0) {
            throw messageHandler.createException(actionName, exitCode);
        }
        return exitCode;
    }

    /**
     * This is the only bridge from a ProgressMonitor3 to a GitMessageHandler; its one caller
     * passes ignoreWarnings as false.
     */
    private void execute(String command, List options, @NotNull ProgressMonitor3 progressMonitor, boolean trim, @Nullable String outputEncoding, @Nullable CancelFlag cancelFlag, @Nullable ProgressLineTracker progressLineTracker, boolean ignoreWarnings) throws GitException2 {
        this.execute(command, options, new GitMessageHandler(progressMonitor, progressLineTracker, ignoreWarnings), trim, outputEncoding, cancelFlag);
    }
}
