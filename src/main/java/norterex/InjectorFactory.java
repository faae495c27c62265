package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Makes the {@link Injector} for a command run in {@code path}. */
public interface InjectorFactory {
    @NotNull
    Injector createInjector(@NotNull Path path, boolean verbose, @Nullable String extraArgs);
}
