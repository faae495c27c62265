/*
 * Supplies error-report settings. It gives the bug and crash report addresses, each read from
 * Settings with a built-in default, plus the system environment info and the TaskRunner supplied
 * at construction. It never reports itself as suppressed.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.EnvironmentInfo;
import norterex.ErrorReportSettings;
import norterex.Settings;
import norterex.SystemEnvironment;
import norterex.TaskRunner;

class ErrorReportConfig implements ErrorReportSettings {

    final StartupChecks outer;
    final TaskRunner taskRunner;

    ErrorReportConfig(StartupChecks outer, TaskRunner taskRunner) {
        this.outer = outer;
        this.taskRunner = taskRunner;
    }

    @NotNull
    @Override
    public String getBugTraceUrl() {
        // The "bug.trace.url" setting, when present, replaces the built-in address.
        String url = Settings.getString("bug.trace.url", "https://www.vendor.example/api/bugstat/app");
        return url;
    }

    @NotNull
    @Override
    public String getCrashTraceUrl() {
        // The same pattern applies, keyed by "crash.trace.url".
        String url = Settings.getString("crash.trace.url", "https://www.vendor.example/api/crashtrace/app");
        return url;
    }

    @NotNull
    @Override
    public EnvironmentInfo getEnvironmentInfo() {
        EnvironmentInfo info = SystemEnvironment.getInstance();
        return info;
    }

    @NotNull
    @Override
    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    @Override
    public boolean isSuppressed() {
        // Reporting is never switched off through this object.
        return false;
    }
}
