package norterex;

/** The choice of a two-way push mode (published change or draft) that a {@link RadioButtonGroup} shows and edits. */
public final class PushModeModel {
    private boolean draft;

    public boolean isDraft() {
        return draft;
    }

    public void setDraft(boolean draft) {
        this.draft = draft;
    }
}
