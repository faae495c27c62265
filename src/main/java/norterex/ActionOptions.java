package norterex;

// how a hosting panel runs an item's action: in the background, and whether failures are shown to the user
public final class ActionOptions {
    private final boolean background;
    private final boolean showErrors;

    public ActionOptions(boolean background, boolean showErrors) {
        this.background = background;
        this.showErrors = showErrors;
    }

    public boolean isBackground() {
        return background;
    }

    public boolean isShowErrors() {
        return showErrors;
    }
}
