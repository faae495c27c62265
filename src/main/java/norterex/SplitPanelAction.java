package norterex;

import org.jetbrains.annotations.NotNull;

/** Switches the Files view between separate Working Tree and Index tables and one table for both. */
final class SplitPanelAction extends ActionBase {
    private final GitFilesSplitPanel panel;

    SplitPanelAction(@NotNull GitFilesSplitPanel panel) {
        super("Separate Working Tree and Index");
        this.panel = panel;
        setToggle(true);
        setChecked(panel.splitVertical);
    }

    @Override
    protected void perform() {
        panel.setSplitVertical(!panel.splitVertical);
        setChecked(panel.splitVertical);
    }
}
