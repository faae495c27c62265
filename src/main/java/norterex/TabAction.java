package norterex;

import org.jetbrains.annotations.NotNull;

/** Next Tab, Previous Tab and Close Tab of a window: the views of its {@link WindowManager} are its tabs. */
public final class TabAction extends ActionBase {
    private final WindowManager windows;
    // views to move forward (negative: back); 0 closes the active view
    private final int step;

    private TabAction(@NotNull String text, @NotNull WindowManager windows, int step) {
        super(text);
        this.windows = windows;
        this.step = step;
    }

    @NotNull
    public static TabAction next(@NotNull WindowManager windows) {
        return new TabAction("Next Tab", windows, 1);
    }

    @NotNull
    public static TabAction previous(@NotNull WindowManager windows) {
        return new TabAction("Previous Tab", windows, -1);
    }

    @NotNull
    public static TabAction close(@NotNull WindowManager windows) {
        return new TabAction("Close Tab", windows, 0);
    }

    @Override
    protected void perform() {
        if (step == 0) {
            windows.closeActiveView();
        }
        else {
            windows.activateNext(step);
        }
    }

    @Override
    protected boolean isEnabledNow() {
        return step != 0 || windows.canCloseActiveView();
    }
}
