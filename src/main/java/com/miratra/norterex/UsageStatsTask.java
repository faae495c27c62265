/*
 * Builds a usage report and, when it is due and enabled, uploads it. The work runs straight from
 * the constructor. It takes the pending upgrade result once from the shared array, then collects
 * environment data, usage data and command counts into one UsageReport. The upload uses the
 * configured statistics address and id and reports back through the controller's callback.
 */
package com.miratra.norterex;

import java.util.HashMap;
import java.util.Map;

import norterex.ApplicationInfo;
import norterex.Settings;
import norterex.AbstractTask;
import norterex.SystemEnvironment;
import norterex.UsageReport;

class UsageStatsTask extends AbstractTask {

    final AppController outer;
    /**
     * A one-element array shared with the caller; slot 0 holds a pending result or null.
     */
    final Boolean[] upgradeFailedFlags;
    final ServerPinger usageStats;

    UsageStatsTask(AppController outer, boolean checkCancel, Boolean[] upgradeFailedFlags, ServerPinger usageStats) {
        this.outer = outer;
        this.upgradeFailedFlags = upgradeFailedFlags;
        this.usageStats = usageStats;
        // Runs immediately on the constructing thread, so creating the task does the work.
        execute();
    }

    @Override
    protected void execute() {
        Map<String, String> parameters = new HashMap<>();
        // A null value means there is nothing to report.
        Boolean upgradeFailed = upgradeFailedFlags[0];
        if (upgradeFailed != null) {
            parameters.put("upgradefailed", upgradeFailed ? "off" : "on");
            // Cleared after use, so a later run does not send the same value again.
            upgradeFailedFlags[0] = null;
        }
        UsageReport usageReport = new UsageReport(outer.getProductInfo(), null);
        // Environment details are collected in full only when the system environment is active and
        // statistics are enabled.
        outer.statsCollector.collectEnvironment(SystemEnvironment.getInstance().isActive() && outer.services.getGlobalSettings().getStatistics().isEnabled(), usageReport);
        outer.statsCollector.collectUsage(outer.getUsageData(), usageReport, parameters);
        // The report is assembled on every run, even when it is not uploaded below.
        usageStats.addStats(outer.commandStats.getCounts(), usageReport);

        // upload only when due and enabled
        final ApplicationInfo application = outer.services.getApplicationInfo();
        // isDue compares the application's state against AppController.STATS_PERIOD.
        if (ApplicationInfo.isDue(application, AppController.STATS_PERIOD) && outer.services.getGlobalSettings().isUsageStatsEnabled()) {
            ApplicationInfo.upload(Settings.getString("usagestats.url", "https://www.vendor.example/api/usagestats/app"), application, outer.services.getGlobalSettings().getStatsId(), usageReport, outer.statsCallback);
        }
    }
}
