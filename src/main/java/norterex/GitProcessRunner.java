/*
 * Starts git processes for the program's git operations and returns their exit codes. runProcess
 * checks the working directory, merges the caller's cancel flag with the flag of the job on the
 * current thread, reports the command to the callback, then prepends the executable and "-c
 * core.quotepath=false" and hands the command line to CommandRunner2 with an environment built by
 * configure. configure layers language, SSH injector, trace, HOME and PATH settings from static
 * properties over EnvironmentProvider's environment; readVersion uses the same path to run "git
 * --version". The executable is looked up through a Supplier on each use, so a changed setting
 * takes effect without a new runner.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.StringProp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.miratra.norterex.CommandStats;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs the git executable (the configured one, else "git" found on PATH) for the git commands. */
public final class GitProcessRunner implements ProcessRunner2 {
    private static final Logger LOG = LoggerFactory.getLogger("norterex.operation.cgit");
    /**
     * These properties are read on every configure call, so a change applies to the next git
     * process started.
     */
    private static final BooleanProp traceLogging = new ExecutableTraceLoggingProp();
    private static final StringProp language = new ExecutableLanguageProp();
    private static final StringProp home = new ExecutableHomeProp();
    private static final BooleanProp addBinDirToPath = new ExecutableAddBinDirToPathProp();
    /** the cancel flag of the job running on this thread (GitJobRunner): Cancel ends its git processes too */
    static final ThreadLocal<CancelFlag> jobCancel = ThreadLocal.withInitial(() -> CancelFlag.NONE);

    /**
     * The supplier may return null; getExecutableName then falls back to "git" looked up on the
     * PATH.
     */
    @NotNull
    private final Supplier<Path> executable;
    private final TaskRunner taskRunner;

    @Nullable
    private final Injector injector;

    public GitProcessRunner(@Nullable Path executable, @NotNull TaskRunner taskRunner) {
        this(executable, taskRunner, null);
    }

    /** {@code injector} adds the environment git needs to reach back to the program (e.g. SSH through its helper). */
    public GitProcessRunner(@Nullable Path executable, @NotNull TaskRunner taskRunner, @Nullable Injector injector) {
        // The fixed path is wrapped in a Supplier that always returns it, so the rest of the class
        // handles both constructor forms alike.
        this(taskRunner, () -> executable, injector);
    }

    /** {@code executable} is asked at each run, so that a git chosen in the Preferences is used at once (null: "git" on the PATH). */
    public GitProcessRunner(@NotNull TaskRunner taskRunner, @NotNull Supplier<Path> executable, @Nullable Injector injector) {
        this.injector = injector;
        this.executable = executable;
        this.taskRunner = taskRunner;
    }

    /** the version of git, e.g. "2.39.2" */
    @Override
    @Nullable
    public String getOutput() throws StorageException {
        try {
            // The probe is built for the executable current at this call, and its fetchValue runs
            // readVersion.
            return new CachedVersionProbe(executable.get(), taskRunner) {
                @Override
                protected @Nullable String fetchValue() throws StorageException {
                    return readVersion();
                }
            }.getCachedValue();
        } catch (StorageException e) {
            throw e;
        } catch (GitException2 e) {
            throw new StorageException(e.getMessage(), e, false);
        }
    }

    /**
     * Runs {@code git <command> <args>} in {@code cwd} and returns its exit code. stdout is re-encoded from
     * {@code outputEncoding} to UTF-8; {@code englishMessages} forces LANG=C for callers that parse git's messages;
     * {@code processStarter} receives the {@link KillableProcess} once the process runs.
     */
    @Override
    public int runProcess(@NotNull String command, @NotNull Path cwd, @Nullable Consumer processStarter, @NotNull OutputStream stdout, @NotNull OutputStream stderr, @NotNull InputStream stdin, boolean englishMessages, @Nullable String outputEncoding, @Nullable CancelFlag cancelFlag, @NotNull ProcessCallback callback, String... args) throws GitException2 {
        // A missing working directory is rejected before any process starts, with a message naming
        // the directory.
        if (!Files.isDirectory(cwd)) {
            throw new GitException2("The working directory '" + PathUtils.toPathString(cwd) + "' does not exist.");
        }
        // The caller's flag is combined with the flag of the job on this thread, so either cancel
        // stops the process; without a caller flag the job's flag is used alone, CancelFlag.NONE
        // unless a job has set one.
        cancelFlag = cancelFlag != null ? new CombinedCancelFlag(cancelFlag, jobCancel.get()) : jobCancel.get();
        if (cancelFlag != null && cancelFlag.isCancelled()) {
            // A run cancelled beforehand throws AuthException without starting git, the same
            // exception that a cancel during the run produces further down.
            throw new AuthException();
        }
        // line becomes the real command line; shown is a copy with plain "git" in front, so the
        // callback sees e.g. "git blame ..." regardless of the configured executable path and
        // without the -c option added below.
        List line = new ArrayList();
        line.add(command);
        line.addAll(Arrays.asList(args));
        List shown = new ArrayList(line);
        shown.add(0, "git");
        callback.showExecutedCommand(cwd, shown);
        // Counts each attempted command by its name, e.g. "blame", before it runs.
        CommandStats.countCommand(command);

        // After this and the next step the list reads e.g. [/usr/bin/git, -c,
        // core.quotepath=false, blame, --date=short, --, a.txt]; the -c must sit between
        // executable and command because it is an option of git itself.
        line.add(0, getExecutableName());
        // paths in git's output unquoted (UTF-8), as the output parsers take them
        line.addAll(1, Arrays.asList("-c", "core.quotepath=false"));
        // A null encoding means UTF-8, and then stdout is passed through unchanged; any other
        // charset wraps it in ReencodingStream. stderr is never re-encoded, and Charset.forName
        // throws for an unknown name.
        Charset charset = outputEncoding != null ? Charset.forName(outputEncoding) : StandardCharsets.UTF_8;
        OutputStream out = charset.equals(StandardCharsets.UTF_8) ? stdout : new ReencodingStream(stdout, charset);
        // The listener only hands the KillableProcess to processStarter once the process has
        // started; activity notifications are ignored.
        CommandListener listener = new CommandListener() {
            @Override
            public void onStart(@NotNull List cmd, @Nullable Path workingDir, @NotNull KillableProcess killable) {
                if (processStarter != null) {
                    processStarter.accept(killable);
                }
            }

            @Override
            public void onActivity() {
            }
        };
        // The cancel flag's isCancelled becomes the stop condition given to CommandRunner2.
        StopCondition stop = cancelFlag != null ? cancelFlag::isCancelled : null;
        try {
            // Each process gets an environment freshly built by configure with the caller's
            // englishMessages choice; stdout goes through out, stderr as given.
            return CommandRunner2.run(line, env -> configure(env, englishMessages), cwd, out, stderr, stdin, false, listener, stop, taskRunner);
        } catch (CancelledException2 e) {
            // A cancel during the run becomes AuthException with the cause kept; a failure to
            // start or run git becomes StorageException with the message prefixed "Git could not
            // be run:".
            throw new AuthException(e);
        } catch (ProcessException e) {
            throw new StorageException("Git could not be run: " + e.getMessage(), e, true);
        }
    }

    private String getExecutableName() {
        final Path path = executable.get();
        return path != null ? PathUtils.toPathString(path) : "git";
    }

    private void configure(Map env, boolean englishMessages) {
        // The base environment comes first and every later step may override it, so order matters:
        // the injector's entries come after the language and could replace LANG, while trace, HOME
        // and PATH are applied last.
        env.putAll(EnvironmentProvider.get(false));
        String lang = language.getValue();
        // englishMessages or an empty or null language property forces "C"; "-" leaves the
        // inherited locale untouched; any other value, such as "de_DE.UTF-8", becomes LANG.
        if (englishMessages || lang == null || lang.isEmpty()) {
            setLanguage(env, "C");
        } else if (!lang.equals("-")) {
            setLanguage(env, lang);
        }
        if (injector != null) {
            injector.addEnvironment(env);
        }
        // GIT_TRACE=1 makes git write its trace output to stderr.
        if (traceLogging.getValue()) {
            env.put("GIT_TRACE", "1");
        }
        // A non-empty home property replaces HOME, where git looks for the user's global
        // configuration.
        String homeDir = home.getValue();
        if (homeDir != null && !homeDir.isEmpty()) {
            env.put("HOME", homeDir);
        }
        final Path executable = this.executable.get();
        // With the option on and an executable that has a parent directory, that directory goes
        // first on the search path: for /opt/git/bin/git and PATH=/usr/bin this gives
        // /opt/git/bin:/usr/bin (with ';' on Windows, where the key used is "Path").
        if (addBinDirToPath.getValue() && executable != null && executable.getParent() != null) {
            String pathKey = Platform.isWindows() ? "Path" : "PATH";
            String path = (String) env.get(pathKey);
            String binDir = PathUtils.toPathString(executable.getParent());
            env.put(pathKey, path == null || path.isEmpty() ? binDir : binDir + File.pathSeparator + path);
        }
    }

    // LC_ALL and LC_MESSAGES would override LANG
    private static void setLanguage(Map env, String lang) {
        env.put("LANG", lang);
        env.remove("LC_ALL");
        env.remove("LC_MESSAGES");
    }

    @Nullable
    private String readVersion() throws StorageException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int exitCode;
        try {
            // Runs with English messages so the output starts with "git version "; null is passed
            // for the working directory, stderr and stdin.
            exitCode = CommandRunner2.run(Arrays.asList(getExecutableName(), "--version"), env -> configure(env, true), null, out, null, null, false, null, null, taskRunner);
        } catch (ProcessException e) {
            throw new StorageException("Git could not be run: " + e.getMessage(), e, true);
        }
        String text = out.toString(StandardCharsets.UTF_8).trim();
        // A nonzero exit or unexpected text throws, quoting the trimmed output.
        if (exitCode != 0 || !text.startsWith("git version ")) {
            throw new StorageException("'" + getExecutableName() + " --version' failed: " + text, null, true);
        }
        // Only the first word after the prefix is returned: "git version 2.39.2.windows.1" gives
        // "2.39.2.windows.1", and "git version 2.39.2 (extra text)" gives "2.39.2".
        String value = text.substring("git version ".length());
        int end = value.indexOf(' ');
        LOG.debug("git version " + value);
        return end < 0 ? value : value.substring(0, end);
    }

    // re-encodes git's output line by line into UTF-8
    private static final class ReencodingStream extends OutputStream {
        private final OutputStream target;
        private final Charset charset;
        /**
         * Bytes collect here until a newline, so a multi-byte character is decoded only once the
         * whole line has arrived.
         */
        private final ByteArrayOutputStream line = new ByteArrayOutputStream();

        ReencodingStream(OutputStream target, Charset charset) {
            this.target = target;
            this.charset = charset;
        }

        @Override
        public void write(int b) throws IOException {
            // Only the byte value 10 ends a line; everything up to and including it is decoded and
            // written at once.
            line.write(b);
            if (b == '\n') {
                flushLine();
            }
        }

        @Override
        public void flush() throws IOException {
            // flush does not write a partial line still in the buffer; only a newline or close
            // does.
            target.flush();
        }

        @Override
        public void close() throws IOException {
            // close writes a last line that has no trailing newline before closing the target.
            flushLine();
            target.close();
        }

        private void flushLine() throws IOException {
            // Decoding with the source charset and encoding as UTF-8 turns bytes the source
            // charset cannot decode into replacement characters.
            target.write(line.toString(charset).getBytes(StandardCharsets.UTF_8));
            line.reset();
        }
    }
}
