/*
 * Builds and runs one hg process per call to run: the command line carries the extracted hg
 * extension, then the transport injector's config overlaid by the runner's own, then the caller's
 * arguments, and the environment is merged the same way. Standard error is drained on a pool
 * thread while the calling thread reads standard output, and the exit code then decides between
 * returning the output and throwing. The extension file is extracted once per JVM and shared by
 * all runners, and the transport factory is a static setting read at the start of each run.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Runs `hg` in a Mercurial repository, with the program's hg extension (hgext/sgext.py) and the given config and environment. */
public final class CommandRunner {
    private static final Logger log = LoggerFactory.getLogger("norterex.hg");
    private static Path extensionFile;
    /**
     * Null means runs get no transport config or environment; run reads this into a local once, so
     * a change during a run only affects later runs.
     */
    @Nullable
    private static InjectorFactory transport;

    private final Path root;
    private final Map<String, String> config;
    private final Map<String, String> environment;

    public CommandRunner(@NotNull Path root) {
        this(root, Map.of(), Map.of());
    }

    /** @param config hg settings ("section.key" to value), e.g. from an {@code Injector}'s addConfiguration */
    public CommandRunner(@NotNull Path root, @NotNull Map<String, String> config, @NotNull Map<String, String> environment) {
        this.root = root;
        // Copied into insertion-ordered maps, so the --config options keep the caller's order and
        // later changes to the caller's maps don't reach this runner.
        this.config = new LinkedHashMap<>(config);
        this.environment = new LinkedHashMap<>(environment);
    }

    /** The program's transport (FileTransportFactory): its injector's configuration and environment (ui.ssh, extensions.norterex_http) go to every hg run, under the runner's own. */
    public static void setTransport(@Nullable InjectorFactory factory) {
        transport = factory;
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    /** Runs `hg <args>` in the repository and returns its standard output; a non-zero exit fails with its error output. */
    @NotNull
    public String run(@NotNull List<String> args, @NotNull String name) throws GitException2 {
        final InjectorFactory factory = transport;
        final Injector injector = factory != null ? factory.createInjector(root, false, null) : null;
        // Injector entries go in first, and the putAll calls below replace any same key with the
        // runner's value while keeping the key's first position; for example, injector ui.ssh=a
        // and runner ui.ssh=b give one --config ui.ssh=b.
        final Map<String, String> config = new LinkedHashMap<>();
        final Map<String, String> environment = new LinkedHashMap<>();
        if (injector != null) {
            injector.addConfiguration(config);
            injector.addEnvironment(environment);
        }
        config.putAll(this.config);
        environment.putAll(this.environment);
        List<String> command = new ArrayList<>();
        command.add("hg");
        command.add("--config");
        command.add("extensions.sgext=" + PathUtils.toPathString(getExtensionFile()));
        for (Map.Entry<String, String> entry : config.entrySet()) {
            command.add("--config");
            command.add(entry.getKey() + "=" + entry.getValue());
        }
        command.addAll(args);
        log.debug("Running " + command + " in " + root);

        ProcessBuilder builder = new ProcessBuilder(command).directory(root.toFile());
        // These are set before the merged environment, so an entry there for HGPLAIN or HGENCODING
        // replaces them; HGENCODING matches the UTF-8 decoding of the output below.
        builder.environment().put("HGPLAIN", "1");
        builder.environment().put("HGENCODING", "UTF-8");
        builder.environment().putAll(environment);
        try {
            Process process = builder.start();
            // Closing stdin at once gives hg an end of input instead of a wait if a command tries
            // to read.
            process.getOutputStream().close();
            // Stderr is read on another thread while this one reads stdout, so hg can't stall on a
            // full error pipe while stdout is being read.
            CompletableFuture<byte[]> error = CompletableFuture.supplyAsync(() -> readAll(process.getErrorStream()));
            byte[] output = readAll(process.getInputStream());
            int exitCode = process.waitFor();
            String errorText = new String(error.join(), StandardCharsets.UTF_8).trim();
            if (exitCode != 0) {
                throw new GitException2("hg " + name + " failed (exit code " + exitCode + ")", errorText);
            }
            return new String(output, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new GitException2("Could not run hg " + name, ex);
        } catch (InterruptedException ex) {
            // Restores the interrupt flag that waitFor cleared, so callers further up still see
            // it.
            Thread.currentThread().interrupt();
            throw new GitException2("hg " + name + " was interrupted", ex);
        } finally {
            // Runs after success and after every failure, so each run's injector is disposed and
            // cleaned up.
            if (injector != null) {
                injector.dispose();
                injector.cleanup(null);
            }
        }
    }

    /** The classpath resource {@code name} copied to a temporary file that is deleted on exit. */
    @NotNull
    static Path extractResource(@NotNull String name, @NotNull String suffix) {
        // A missing resource and any I/O error both end in CommitNetException; the copy gets the
        // norterex- prefix and the given suffix.
        try (InputStream in = CommandRunner.class.getResourceAsStream(name)) {
            if (in == null) {
                throw new CommitNetException("Missing resource " + name);
            }
            Path file = Files.createTempFile("norterex-", suffix);
            try (OutputStream out = Files.newOutputStream(file)) {
                ProcessUtils.copyStream(in, out);
            }
            file.toFile().deleteOnExit();
            return file;
        } catch (IOException ex) {
            throw new CommitNetException(ex);
        }
    }

    /**
     * Synchronized so that concurrent first runs extract the extension only once; every later call
     * returns the same path.
     */
    private static synchronized Path getExtensionFile() {
        if (extensionFile == null) {
            extensionFile = extractResource("/hgext/sgext.py", ".py");
        }
        return extensionFile;
    }

    /**
     * Closes the stream; a null stream gives an empty array, and a read error is logged and yields
     * the bytes read before it.
     */
    private static byte[] readAll(@Nullable InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            if (stream != null) {
                stream.transferTo(out);
            }
        } catch (IOException ex) {
            log.warn("Could not read hg output: " + ex);
        }
        return out.toByteArray();
    }
}
