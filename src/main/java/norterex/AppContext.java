package norterex;

import java.nio.file.Path;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The running application as its windows, dialogs and helper processes see it. */
public interface AppContext {

    /** Where the application writes its logs. */
    @NotNull
    Path getLogDirectory();

    /** The URL the update check reads. */
    @NotNull
    String getUpdateSource();

    /** Runs background work of the application (licence checks, ...). */
    @NotNull
    Executor getExecutor();

    /** The licence server's name, as shown to the user. */
    @NotNull
    String getServerName();

    /** Asks the licence server for a new licence file; the answer goes to the observer. */
    void requestLicense(@NotNull LicenseObserver observer, @Nullable byte[] currentLicense);

    @NotNull
    ViewSettings getViewSettings();

    /** Checks the git executable before the git jobs run. */
    @NotNull
    CommandExecutor2 getGitCheck();

    /** Opens the Preferences dialog at a page. */
    @NotNull
    PreferencesOpener getPreferences();

    /** Where dialogs keep their sizes: the view settings. */
    @NotNull
    default DialogSettings getDialogSettings() {
        return new DialogSettings(getViewSettings());
    }

    /** The online help; the "help.url" setting names the documentation site. */
    @NotNull
    default Help getHelp() {
        return new Help(Settings.getString("help.url", "https://docs.example/doc/display/SG/"));
    }

    /** The licence in force; without the application's licence manager: unlicensed. */
    @NotNull
    default LicenseManager getLicenses() {
        return new LicenseManager(new LicenseParser());
    }

    /** The program's notices, which tell the tray icon; null: each window shows its own. */
    @Nullable
    default NotificationCenter getNotices() {
        return null;
    }

    /** The repositories the windows have open, as Window > Tools lists them. */
    @NotNull
    default RepositoryModel getRepoModel() {
        return new RepositoryModel();
    }

    /** The SSH sessions of the windows, which git's SSH helper (SdSshMain) reaches over the IPC; null: git uses its own ssh. */
    @Nullable
    default com.miratra.dvcs.transport.ssh.SshContext getSshContext() {
        return null;
    }
}
