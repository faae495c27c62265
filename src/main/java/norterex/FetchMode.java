package norterex;

import org.jetbrains.annotations.Nullable;

/** How Pull integrates the fetched commits, as `pull.rebase` / `branch.<name>.rebase` say. */
public enum FetchMode {
    /** `false`: merge. */
    NONE("false"),
    /** `true`: rebase. */
    REBASE("true"),
    /** `merges`: rebase, keeping local merge commits. */
    MERGES("merges"),
    /** `interactive`. */
    INTERACTIVE("interactive");

    private final String configValue;

    FetchMode(String configValue) {
        this.configValue = configValue;
    }

    public String getConfigValue() {
        return configValue;
    }

    public boolean isRebase() {
        return this != NONE;
    }

    /** The mode of a config value, null when the value is not set or not known. */
    @Nullable
    public static FetchMode parse(@Nullable String value) {
        if (value == null) {
            return null;
        }
        switch (value.trim().toLowerCase()) {
            case "false":
            case "no":
            case "off":
            case "0":
                return NONE;
            case "true":
            case "yes":
            case "on":
            case "1":
                return REBASE;
            case "merges":
            case "preserve":
                return MERGES;
            case "interactive":
            case "i":
                return INTERACTIVE;
            default:
                return null;
        }
    }
}
