package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A loaded diff with how its sides may be edited. */
public final class PreviewResult {
    private final LineDiff diff;
    private final EditMode leftEditMode;
    private final EditMode rightEditMode;
    private final String message;

    public PreviewResult(@NotNull LineDiff diff, @NotNull EditMode leftEditMode, @NotNull EditMode rightEditMode, @Nullable String message) {
        this.diff = diff;
        this.leftEditMode = leftEditMode;
        this.rightEditMode = rightEditMode;
        this.message = message;
    }

    @NotNull
    public LineDiff getDiff() {
        return diff;
    }

    @NotNull
    public EditMode getLeftEditMode() {
        return leftEditMode;
    }

    @NotNull
    public EditMode getRightEditMode() {
        return rightEditMode;
    }

    /** Why the sides are not editable, if they are not. */
    @Nullable
    public String getMessage() {
        return message;
    }
}
