package norterex;

// the kinds of text and parts of dialogs and menus that get their own look
public enum WidgetStyle {
    label, checkbox, menuItem, dialogTitle, dialogHeadline, dialogInfo
}
