/*
 * Stores hint state in ViewSettings under the keys "hint.<id>.dismissed", "hint.<id>.closed" and
 * "hint.<id>.postponedUntil". The first two are booleans that default to false. The third is epoch
 * milliseconds stored as a decimal string.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

// which hints were dismissed, closed or postponed (until when), kept in the view settings
public final class HintState {

    private final ViewSettings settings;

    public HintState(@NotNull ViewSettings settings) {
        this.settings = settings;
    }

    public boolean isDismissed(@NotNull String hintId) {
        return settings.getBoolean("hint." + hintId + ".dismissed", false);
    }

    public void setDismissed(@NotNull String hintId) {
        settings.setBoolean("hint." + hintId + ".dismissed", true);
    }

    public boolean isClosed(@NotNull String hintId) {
        return settings.getBoolean("hint." + hintId + ".closed", false);
    }

    public void setClosed(@NotNull String hintId) {
        settings.setBoolean("hint." + hintId + ".closed", true);
    }

    public long getPostponedUntil(@NotNull String hintId) {
        String value = settings.getString("hint." + hintId + ".postponedUntil", null);
        try {
            // A missing or unparsable value gives 0, a time that is always past, so the hint
            // counts as not postponed.
            return value != null ? Long.parseLong(value) : 0;
        }
        catch (NumberFormatException e) {
            return 0;
        }
    }

    public void postpone(@NotNull String hintId, long untilMillis) {
        // Written as text, so getPostponedUntil must parse it back with Long.parseLong.
        settings.setString("hint." + hintId + ".postponedUntil", String.valueOf(untilMillis));
    }
}
