package norterex;

import java.text.Normalizer;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/** Paths in a form that compares equal whatever case and Unicode composition the file system gave them. */
public final class PathNormalizer {
    private PathNormalizer() {
    }

    public static @NotNull String normalize(@NotNull String path) {
        return Normalizer.normalize(path, Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }
}
