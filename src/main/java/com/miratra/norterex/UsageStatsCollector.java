package com.miratra.norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import norterex.UsageReport;

// fills a usage report: the environment (operating system, Java, memory) and the usage counts
public final class UsageStatsCollector {

    // with details off, only the operating system's family goes into the report
    public void collectEnvironment(boolean details, @NotNull UsageReport report) {
        report.put("os.name", System.getProperty("os.name"));
        if (!details) {
            return;
        }
        report.put("os.version", System.getProperty("os.version"));
        report.put("os.arch", System.getProperty("os.arch"));
        report.put("java.version", System.getProperty("java.version"));
        report.put("java.vendor", System.getProperty("java.vendor"));
        report.put("memory.max", String.valueOf(Runtime.getRuntime().maxMemory()));
        report.put("processors", String.valueOf(Runtime.getRuntime().availableProcessors()));
    }

    public void collectUsage(@NotNull Map<String, Integer> usageData, @NotNull UsageReport report, @NotNull Map<String, String> parameters) {
        report.addCounts("usage.", usageData);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            report.put(parameter.getKey(), parameter.getValue());
        }
    }
}
