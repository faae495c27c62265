package norterex;

// the kinds of menus MenuFactory builds
public enum MenuType {
    // the menu bar of a page window
    P
}
