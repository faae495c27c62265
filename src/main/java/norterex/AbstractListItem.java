package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An item of a list widget: its id, label, tooltip, icon and detail, and the hooks the list asks it. */
public abstract class AbstractListItem {
    @NotNull
    private final ItemContext parent;
    @NotNull
    private final String id;
    private String label;
    private String tooltip;
    private String detail;
    private Image icon;

    protected AbstractListItem(@NotNull ItemContext parent, @NotNull String id) {
        this.parent = parent;
        this.id = id;
    }

    /** Called by the subclass once it is set up: takes in the list's current context. */
    protected void initialize() {
        contextChanged();
    }

    /** The list's context (its window's selection) changed. */
    public void contextChanged() {
    }

    @NotNull
    public Object getActionHandler() {
        return parent.getActionHandler();
    }

    protected void dispatchEvent(@NotNull ItemEvent event) {
        parent.dispatchEvent(this, event);
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public void setLabel(@Nullable String label) {
        this.label = label;
    }

    @Nullable
    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(@Nullable String tooltip) {
        this.tooltip = tooltip;
    }

    @Nullable
    public Image getIcon() {
        return icon;
    }

    public void setIcon(@Nullable Image icon) {
        this.icon = icon;
    }

    @Nullable
    public String getDetail() {
        return detail;
    }

    public void setDetail(@Nullable String detail) {
        this.detail = detail;
    }

    protected abstract boolean canSelect(@NotNull BaseContext context);

    protected abstract int compareItems(@NotNull Object context);

    protected abstract boolean canDrop(@NotNull Object context);

    protected abstract void onActivated(@NotNull Object context);
}
