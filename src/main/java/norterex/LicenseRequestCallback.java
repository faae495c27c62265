package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what the licence server's answer to "is there a new licence file?" does to the licence panel (on the UI thread)
final class LicenseRequestCallback implements LicenseObserver {

    private static final Logger LOG = LoggerFactory.getLogger("norterex.license");

    private final LicensePanel panel;

    LicenseRequestCallback(@NotNull LicensePanel panel) {
        this.panel = panel;
    }

    @Override
    public void log(@Nullable String source, String title, String message, int flags) {
        LOG.info((source != null ? source + ": " : "") + title + ": " + message);
    }

    @Override
    public void finish() {
        done(null);
    }

    @Override
    public void cancel() {
        done("Checking for a new license file has been cancelled.");
    }

    @Override
    public void onResult(@NotNull LicenseType result) {
        done(result == LicenseType.VALID ? null : "No new license file is available.");
    }

    @Override
    public void onStop() {
        done(null);
    }

    @Override
    public void onLicenseData(@NotNull byte[] data) {
        ImageLoader.asyncExec(() -> panel.parseLicense(data).run());
    }

    @Override
    public void onError() {
        done("Checking for a new license file failed.");
    }

    // enables the panel again; a null status leaves the current one
    private void done(@Nullable String status) {
        ImageLoader.asyncExec(() -> {
            panel.setBusy(true);
            if (status != null) {
                panel.setStatus(status);
            }
        });
    }
}
