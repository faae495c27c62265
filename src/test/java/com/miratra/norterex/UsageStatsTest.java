/*
 * Tests the usage-statistics upload and the licence server ping against VendorStandIn, which
 * records the requests it receives by path. Each test points the settings directory at a fresh
 * temporary folder through norterex.settings, and the ping properties and that one are cleared
 * afterwards. The statistics test has a first AppController count a git config command and a
 * Commit operation and save them, then a second controller run UsageStatsTask several times,
 * checking how many requests arrived after each step.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.ConfigCommand;
import norterex.GitProcessRunner;
import norterex.HttpConfig;
import norterex.LicenseManager;
import norterex.LicenseParser;
import norterex.ProgressMonitor3;
import norterex.RepoKey;
import norterex.RequestLogger;
import norterex.SystemEnvironment;
import norterex.TaskRunner;
import norterex.VendorStandIn;

class UsageStatsTest {
    @TempDir
    Path settings;
    VendorStandIn vendor;

    @BeforeEach
    void start() throws Exception {
        vendor = new VendorStandIn();
        vendor.useFor();
        System.setProperty("norterex.settings", settings.toString());
    }

    @AfterEach
    void stop() {
        vendor.stop();
        for (String key : List.of("norterex.settings", "license.serverPing.url", "license.serverPing.method")) {
            System.clearProperty(key);
        }
    }

    // nothing goes out while disabled; once enabled the report with the counts kept from the last run goes out, then not again
    // within the week
    @Test
    void usageStatisticsAreSentWhenDueAndEnabledOnly() throws Exception {
        // Reflection reaches the declared no-argument constructor, and setAccessible lifts Java
        // access checks on it.
        final Constructor<AppController> constructor = AppController.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        final AppController last = constructor.newInstance();
        new ProcessBuilder("git", "init", "-q", settings.resolve("repo").toString()).start().waitFor();
        // Runs a real git config command so its count shows up as command.config=1 in the report.
        new ConfigCommand(new RepoKey(settings.resolve("repo")), new GitProcessRunner(null, new TaskRunner())).setConfig("norterex.test", "yes", ProgressMonitor3.DEFAULT);
        CommandStats.countOperation("Commit");
        // Saving writes the first controller's counts to the settings directory, where the second
        // controller finds them.
        last.saveStats();
        final AppController app = constructor.newInstance();
        final ServerPinger pinger = ServerPinger.create(SystemEnvironment.getInstance(), new LicenseManager(new LicenseParser()));
        // Sending is still disabled, so the request count stays 0.
        new UsageStatsTask(app, false, new Boolean[1], pinger);
        assertEquals(0, vendor.getRequests("/api/usagestats/app").size());
        app.services.getUserSettings().setSendUsageStats(true);
        // With sending enabled, only one of these two runs may send, as the count of 1 below
        // checks.
        new UsageStatsTask(app, false, new Boolean[] {Boolean.TRUE}, pinger);
        new UsageStatsTask(app, false, new Boolean[1], pinger);
        final List<VendorStandIn.Request> sent = vendor.getRequests("/api/usagestats/app");
        assertEquals(1, sent.size());
        final String body = sent.get(0).text();
        // The body begins with the stats id from global settings, followed by the counters.
        assertTrue(body.startsWith("id=" + app.services.getGlobalSettings().getStatsId() + "&"), body);
        assertTrue(body.contains("command.config=1") && body.contains("usage.Commit=1") && body.contains("upgradefailed=off"), body);
        // After the upload lastUpload is recorded in application.properties and
        // usage-statistics.txt keeps no command counts.
        assertTrue(Files.readString(settings.resolve("application.properties")).contains("lastUpload="));
        assertFalse(Files.readString(settings.resolve("usage-statistics.txt")).contains("command."));
    }

    // the ping's template gets the version and the (empty, unlicensed) licence key; POST sends the query as the body
    @Test
    void pingFillsItsTemplate() {
        // Four placeholders; ${other} is unknown and, per the expected body, is sent as %3F, an
        // encoded question mark.
        System.setProperty("license.serverPing.url", "http://127.0.0.1:" + vendor.getPort() + "/ping?v=${norterex.version}&lic=${norterex.license}&home=${prop.user.home}&x=${other}");
        System.setProperty("license.serverPing.method", "post");
        ServerPinger.create(SystemEnvironment.getInstance(), new LicenseManager(new LicenseParser())).ping(new HttpConfig(null), new RequestLogger());
        final SystemEnvironment environment = SystemEnvironment.getInstance();
        final VendorStandIn.Request ping = vendor.getRequests("/ping").get(0);
        assertEquals("POST /ping", ping.method + " " + ping.uri);
        // The version placeholder gets version#buildNumber, URL-encoded, lic stays empty and home
        // takes the user.home system property.
        assertEquals("v=" + URLEncoder.encode(environment.getVersion() + "#" + environment.getBuildNumber(), StandardCharsets.UTF_8)
                     + "&lic=&home=" + URLEncoder.encode(System.getProperty("user.home"), StandardCharsets.UTF_8) + "&x=%3F", ping.text());
    }
}
