package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the label, icon and tooltip under which an action is offered
public final class ActionInfo {

    private final ActionBase action;

    public ActionInfo(@NotNull ActionBase action) {
        this.action = action;
    }

    @Nullable
    public String getText() {
        return action.getText();
    }

    public void setIcon(@Nullable Image icon, @Nullable String toolTip) {
        action.setIcon(icon);
        action.setDescription(toolTip);
    }
}
