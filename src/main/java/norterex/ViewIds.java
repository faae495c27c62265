package norterex;

import org.jetbrains.annotations.NotNull;

// the ids the main window's views are registered and remembered under
public final class ViewIds {

    private ViewIds() {
    }

    @NotNull
    public static String getOutputViewId() {
        return "output";
    }
}
