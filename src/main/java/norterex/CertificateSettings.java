package norterex;

import org.jetbrains.annotations.NotNull;

// the remembered state (size) of the certificate dialog, in dialogs.properties of the settings directory
public final class CertificateSettings {

    private static ViewSettings dialogSettings;

    private CertificateSettings() {
    }

    @NotNull
    public static synchronized ViewSettings getDialogSettings() {
        // The settings are created on the first call; synchronized makes sure every caller gets
        // the same instance.
        if (dialogSettings == null) {
            dialogSettings = new ViewSettings(Settings.getSettingsDirectory().resolve("dialogs.properties"));
        }
        return dialogSettings;
    }
}
