/*
 * Combines two injectors into one, calling the first and then the second at every step. It also
 * adds the shared git options and a process timeout around them. The timeout starts when the
 * process starts and stops on cleanup or dispose.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Both injectors (e.g. SSH and HTTP credentials) plus the transport's own configuration and timeout. */
public final class CompositeInjector implements Injector {
    private final Injector first;
    private final Injector second;
    private final Map options;
    private final TimeoutContext timeout;
    @Nullable
    private final UiContext uiContext;

    public CompositeInjector(@NotNull Injector first, @NotNull Injector second, @NotNull Map options,
                             @NotNull TimeoutContext timeout, @Nullable UiContext uiContext) {
        this.first = first;
        this.second = second;
        this.options = options;
        this.timeout = timeout;
        this.uiContext = uiContext;
    }

    @Override
    @NotNull
    public CancelFlag adaptCancelFlag(@NotNull CancelFlag cancelFlag) {
        // The flag is wrapped by the first injector, and that result by the second.
        return second.adaptCancelFlag(first.adaptCancelFlag(cancelFlag));
    }

    @Override
    public boolean wasUsed() {
        return first.wasUsed() || second.wasUsed();
    }

    @Override
    public void addEnvironment(@NotNull Map env) {
        first.addEnvironment(env);
        second.addEnvironment(env);
    }

    @Override
    public void addConfiguration(@NotNull Map config) {
        // The shared options go in before the injectors run, so either injector can overwrite a
        // key it also sets.
        config.putAll(options);
        if (uiContext == null) {
            // nobody can answer a prompt of the process itself
            config.put("ui.interactive", "false");
        }
        first.addConfiguration(config);
        second.addConfiguration(config);
    }

    @Override
    public void onStart(@NotNull List command, Path workDir, @NotNull KillableProcess process) {
        // The timeout watches the process before either injector reacts to the start.
        timeout.start(process);
        first.onStart(command, workDir, process);
        second.onStart(command, workDir, process);
    }

    @Override
    public void cleanup(@NotNull ProcessEnvironment env) throws GitException2 {
        timeout.stop();
        try {
            // The second injector is cleaned up even when the first throws. The first exception
            // then propagates, unless the second cleanup also throws and replaces it.
            first.cleanup(env);
        } finally {
            second.cleanup(env);
        }
    }

    @Override
    public void dispose() {
        timeout.stop();
        first.dispose();
        second.dispose();
    }
}
