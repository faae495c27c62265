package norterex;

import org.jetbrains.annotations.NotNull;

/** An action whose button carries a drop-down menu of related actions; {@link #getActionHandler} runs the button. */
public interface ActionHandler extends MenuProvider {
    @NotNull
    ActionHandler getActionHandler();
}
