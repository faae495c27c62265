package norterex;

import org.jetbrains.annotations.NotNull;

// where and how internal errors and crashes are reported
public interface ErrorReportSettings {
    @NotNull
    String getBugTraceUrl();

    @NotNull
    String getCrashTraceUrl();

    @NotNull
    EnvironmentInfo getEnvironmentInfo();

    @NotNull
    TaskRunner getTaskRunner();

    boolean isSuppressed();
}
