package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Reads and writes one kind of {@link LocationInfo} as the {@code <type>.<name>.*} keys of a repository's config. */
public interface LocationInfoCodec {
    boolean accepts(@NotNull LocationInfo info);

    @Nullable
    LocationInfo read(@NotNull Repository2 repository, @NotNull ConfigStore config, @NotNull String type, @Nullable String name);

    void write(@NotNull Repository2 repository, @NotNull ConfigStore config, @NotNull String type, @Nullable String name, @NotNull LocationInfo info);
}
