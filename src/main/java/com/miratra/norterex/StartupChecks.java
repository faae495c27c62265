/*
 * Builds the start-up hints from the command settings, the user and system Git configuration files
 * and the signed-in GitHub accounts, then shows those that are due. collectHints only decides
 * which conditions hold. run then asks each hint whether it is due and hands it to the
 * notification center, so each hint's own state and reappear strategy decide whether it shows
 * again. Both configuration files are read again on every collectHints call, through the
 * ApplicationContext this object creates for itself.
 */
package com.miratra.norterex;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.CommandSettings;
import norterex.ConfigFiles;
import norterex.ConfigStore2;
import norterex.ErrorReportSettings;
import norterex.HintBase;
import norterex.HintLifetime;
import norterex.HintState;
import norterex.HostingAccount;
import norterex.Logger;
import norterex.LoggerFactory;
import norterex.NotificationCenter;
import norterex.ProviderState;
import norterex.ReappearStrategy;
import norterex.TaskRunner;

// the checks at start: each hint whose condition holds and that is due is shown
public final class StartupChecks {

    /**
     * Handed to the gc.autoDetach hint.
     */
    private static final Logger LOG = LoggerFactory.getLogger(StartupChecks.class.getName());

    private final HintState state;
    private final NotificationCenter notifications;
    private final CommandSettings commandSettings;
    private final TaskRunner taskRunner;
    private final ProviderState accounts;
    /**
     * Created with this object and never replaced; collectHints finds the user and system config
     * files through its global settings, and the gc.autoDetach hint receives it as well.
     */
    private final ApplicationContext configs = new ApplicationContext();

    public StartupChecks(@NotNull HintState state, @NotNull NotificationCenter notifications, @NotNull CommandSettings commandSettings, @NotNull TaskRunner taskRunner,
                         @NotNull ProviderState accounts) {
        this.state = state;
        this.notifications = notifications;
        this.commandSettings = commandSettings;
        this.taskRunner = taskRunner;
        this.accounts = accounts;
    }

    @NotNull
    public ErrorReportSettings getErrorReportSettings() {
        // Each call makes a new ErrorReportConfig bound to this object and the task runner.
        return new ErrorReportConfig(this, taskRunner);
    }

    // the hints whose condition holds
    @NotNull
    public List<HintBase> collectHints() {
        List<HintBase> hints = new ArrayList<>();
        // The background fetch hint is offered only while fetching remote changes in the
        // background is turned off.
        if (!commandSettings.getRemoteChanges()) {
            hints.add(new BackgroundFetchHint(this, "backgroundFetch", "Background Fetch", "Enable fetching in the background",
                    HintLifetime.PERMANENT, state, true, ReappearStrategy.NEXT_START, commandSettings));
        }
        ConfigStore2 userConfig = ConfigFiles.load(configs.getGlobalSettings().getUserConfig().getFile().toPath());
        ConfigStore2 systemConfig = ConfigFiles.load(configs.getGlobalSettings().getSystemConfig().getFile().toPath());
        // Both reads default to true, so with gc.autoDetach unset in both files the hint is added;
        // false in either file suppresses it.
        if (userConfig.getBoolean("gc", null, "autoDetach", true) && systemConfig.getBoolean("gc", null, "autoDetach", true)) {
            hints.add(new GcAutoDetachHint(this, "gcAutoDetach", "Background Garbage Collection", "Git runs its garbage collection in background",
                    HintLifetime.PERMANENT, state, true, ReappearStrategy.NEXT_START, configs, LOG));
        }
        // One svn-remote subsection in either the user or the system file is enough for the hint.
        if (!userConfig.getSubsections("svn-remote").isEmpty() || !systemConfig.getSubsections("svn-remote").isEmpty()) {
            hints.add(new SvnRemoteHint(this, "svnRemote", "Unexpected svn-remote", "The Git configuration contains svn-remote entries",
                    HintLifetime.PERMANENT, state, false, ReappearStrategy.NEXT_START));
        }
        // a GitHub account signs in with its OAuth token: credentials git keeps configured for its server are redundant
        for (Object account : accounts.getAccounts("GitHub")) {
            String host = URI.create(((HostingAccount) account).getUrl()).getHost().replaceFirst("^api\\.", "");
            if (userConfig.getSubsections("credential").stream().anyMatch(url -> url.contains("//" + host))) {
                hints.add(new GitHubOAuthHint(this, "githubOAuth", "GitHub Credentials", "Redundant GitHub credentials",
                        HintLifetime.PERMANENT, state, true, ReappearStrategy.NEXT_START));
                // One hint covers all accounts: the loop stops at the first matching account, so
                // the hint is added at most once.
                break;
            }
        }
        return hints;
    }

    // runs the checks and shows the due hints; called on the UI thread
    public void run() {
        // collectHints builds new hint objects on every run, so each due hint is shown once per
        // call.
        for (HintBase hint : collectHints()) {
            if (hint.isDue()) {
                hint.show(notifications);
            }
        }
    }
}
