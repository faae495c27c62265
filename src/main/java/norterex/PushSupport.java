package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers for building `git push` command lines. */
final class PushSupport {
    private PushSupport() {
    }

    /** The refspecs ({@link RefSpec}s or refspec strings) as command line arguments; none for null. */
    @NotNull
    static List toRefSpecs(@Nullable List specs) {
        List<String> result = new ArrayList<>();
        if (specs != null) {
            for (Object spec : specs) {
                result.add(spec instanceof RefSpec ? ((RefSpec) spec).toSpec() : String.valueOf(spec));
            }
        }
        return result;
    }

    /** The encoding git's output is read with: `i18n.logOutputEncoding` of the repository, or the platform's when unset. */
    @Nullable
    static String encodingFor(@NotNull ReadableConfig config, @NotNull BranchHandle remote, @NotNull RenameSupport support) {
        String encoding = config.getString("i18n", null, "logOutputEncoding");
        return encoding != null && StringUtils.charsetOf(encoding) != null ? encoding : null;
    }
}
