package norterex;

// whether a repository opens in the Log window rather than the main window
public interface LogWindowPreference {
    boolean isPreferLogWindow();

    void setPreferLogWindow(boolean preferLogWindow);
}
