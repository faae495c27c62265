package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A part that a contribution adds to the action it is configured on (after its text and icon are set).
 */
@FunctionalInterface
public interface ContributionAction {
    void contribute(@NotNull ActionBase action);
}
