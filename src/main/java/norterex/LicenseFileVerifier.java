package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// reads a chosen licence file in the background and hands it to the panel for verification on the UI thread
final class LicenseFileVerifier implements Runnable {

    private final LicensePanel panel;
    private final Path path;

    LicenseFileVerifier(@NotNull LicensePanel panel, @NotNull Path path) {
        this.panel = panel;
        this.path = path;
    }

    @Override
    public void run() {
        final byte[] bytes;
        try {
            bytes = Files.readAllBytes(path);
        }
        catch (IOException ex) {
            ImageLoader.asyncExec(() -> {
                panel.setBusy(true);
                panel.setStatus("The license file " + path + " can't be read: " + ex.getMessage());
            });
            return;
        }
        ImageLoader.asyncExec(() -> panel.parseLicense(bytes).run());
    }
}
