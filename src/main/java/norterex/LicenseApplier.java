package norterex;

import org.jetbrains.annotations.NotNull;

// on the UI thread: shows whom a verified licence file is for and hands the file to the panel's owner
final class LicenseApplier implements Runnable {

    private final LicensePanel panel;
    private final LicenseDetails license;
    private final byte[] bytes;

    LicenseApplier(@NotNull LicensePanel panel, @NotNull LicenseDetails license, @NotNull byte[] bytes) {
        this.panel = panel;
        this.license = license;
        this.bytes = bytes;
    }

    @Override
    public void run() {
        panel.setBusy(true);
        panel.setStatus("License for " + StringUtils.nullToEmpty(license.getName()) + " <" + StringUtils.nullToEmpty(license.getEmail()) + ">");
        panel.onLicenseLoaded(bytes, panel.isReady());
    }
}
