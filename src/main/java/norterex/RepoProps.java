package norterex;

import org.jetbrains.annotations.Nullable;

/** Options of the program kept per repository in its git configuration (section {@code norterex}). */
final class RepoProps {

    /** Whether the commit dialog starts with "Bypass commit hooks" (git commit --no-verify) checked. */
    static final Flag SKIP_COMMIT = new Flag("commitBypassHooks", false);

    private RepoProps() {
    }

    static final class Flag {
        final String name;
        final boolean defaultValue;

        Flag(String name, boolean defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        boolean getValue(@Nullable ReadableConfig config) {
            return config != null ? config.getBoolean("norterex", null, name, defaultValue) : defaultValue;
        }
    }
}
