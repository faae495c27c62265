package norterex;

import org.jetbrains.annotations.NotNull;

/** The state of one side of the shown diff: whether it can be edited. */
public final class RefState {
    public static final RefState NONE = new RefState(EditMode.NONE);

    private final EditMode editMode;

    public RefState(@NotNull EditMode editMode) {
        this.editMode = editMode;
    }

    public boolean isEditable() {
        return editMode == EditMode.BLOCKS;
    }
}
