package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * An item of a message menu: when chosen, it produces a text (maybe later, e.g. after a dialog or a download)
 * that goes into the message.
 */
public abstract class MenuAction extends ActionBase {

    @NotNull
    private final MenuItemBase parent;

    protected MenuAction(@NotNull String title, @NotNull MenuItemBase parent) {
        super(title);
        this.parent = parent;
    }

    /** Produces the text and hands it to the handler. */
    protected abstract void select(@NotNull Consumer handler);

    /** The menu was closed (e.g. to stop a pending download). */
    protected abstract void onClose();

    @Override
    protected final void perform() {
        select(text -> parent.insert(String.valueOf(text)));
    }
}
