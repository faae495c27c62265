package norterex;

// what the tray icon's menu does
public interface TrayOwner {
    void openWindow();

    void exit();
}
