package norterex;

/** How a tree row is drawn: whether it is selected and whether its tree has the focus. */
public final class RenderContext {
    private final boolean selected;
    private final boolean focused;

    public RenderContext(boolean selected, boolean focused) {
        this.selected = selected;
        this.focused = focused;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isFocused() {
        return focused;
    }
}
