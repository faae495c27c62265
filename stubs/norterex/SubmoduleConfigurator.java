// Stands in for the svngitkit submodule command base: checks its settings, configures the root repository's submodules, then clears them.
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class SubmoduleConfigurator {
    protected final GitRepository rootRepository;

    protected SubmoduleConfigurator(@NotNull GitRepository rootRepository) {
        this.rootRepository = rootRepository;
    }

    public final void run(@NotNull CommandProgress progress) {
        checkState();
        try {
            configure(progress);
        } finally {
            reset();
        }
    }

    protected abstract void configure(@NotNull CommandProgress progress);

    protected abstract void checkState();

    protected abstract void reset();
}
