package norterex;

import org.jetbrains.annotations.NotNull;

/** What a {@link Warning} offers to do about the problem it reports, as a link of its message. */
public interface WarningAction {
    @NotNull
    String getLabel();

    void run();
}
