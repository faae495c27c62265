package norterex;

import org.jetbrains.annotations.NotNull;

/** Where the diff pane takes its render options from. */
public interface OptionsProvider {
    /**
     * Never null, so implementations must supply defaults rather than null.
     */
    @NotNull
    RenderOptions getOptions();
}
