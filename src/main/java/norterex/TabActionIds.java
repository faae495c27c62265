package norterex;

// the ids of the tab actions of a window with tabs
public final class TabActionIds {

    public static final ActionId NEXT_TAB = ActionId.of("tab.next");
    public static final ActionId PREVIOUS_TAB = ActionId.of("tab.previous");
    public static final ActionId CLOSE_TAB = ActionId.of("tab.close");

    // VM setting norterex.tab.closeAction: whether the window offers a Close Tab action
    public static final boolean CLOSE_TAB_ENABLED = Settings.getBoolean("tab.closeAction", true);

    /**
     * Only constants, so the private constructor keeps the class from being instantiated.
     */
    private TabActionIds() {
    }
}
