package norterex;

import org.jetbrains.annotations.NotNull;

// how this installation was set up by its administrator
final class AppEnvironment {

    private static final AppEnvironment INSTANCE = new AppEnvironment();

    private AppEnvironment() {
    }

    @NotNull
    static AppEnvironment get() {
        return INSTANCE;
    }

    // crash footprints are always sent; the user may not switch it off
    boolean isCrashReportingMandatory() {
        return Settings.getBoolean("privacy.crashReports.mandatory", false);
    }
}
