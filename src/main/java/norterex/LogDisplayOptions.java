/*
 * Holds the mode, an enabled flag and an optional filter matcher chosen for the log, along with a
 * global switch for showing meta refs.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Display options of the Log. Immutable.
 */
public class LogDisplayOptions {

    public static final LogMode DEFAULT_MODE = LogMode.DEFAULT;

    /**
     * Read once at class initialisation from the log.showMetaRefs property, which defaults to
     * false. Every instance shares this value, and later changes to the property are not seen.
     */
    public static final boolean SHOW_META_REFS = new @QPropDescB(
            key = "log.showMetaRefs",
            def = false,
            desc = "Usually you don't want to see meta refs \\(.git\\/refs\\/meta\\) in the Log as they are only " +
                    "internally used by Git tools, like NorteRex. Set to `true` to display them anyway.")
            ShowMetaRefsProperty().getValue();

    private final boolean enabled;
    @NotNull private final LogMode mode;
    /**
     * A null matcher means no matcher is applied.
     */
    private final FilterMatcher spec;

    public LogDisplayOptions(@NotNull final LogMode mode, final boolean enabled, @Nullable final FilterMatcher spec) {
        this.mode = mode;
        this.enabled = enabled;
        this.spec = spec;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NotNull
    public LogMode getMode() {
        return mode;
    }

    public boolean isShowMetaRefs() {
        return SHOW_META_REFS;
    }

    @Nullable
    public FilterMatcher getSpec() {
        return spec;
    }
}
