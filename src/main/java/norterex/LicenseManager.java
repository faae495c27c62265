package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// the licence in force: none until a licence file verifies (in this build none can, see LicenseParser)
public final class LicenseManager {

    private final LicenseParser parser;
    private LicenseDetails details = LicenseDetails.unlicensed();

    public LicenseManager(@NotNull LicenseParser parser) {
        this.parser = parser;
    }

    // replaces the licence in force if the file verifies
    public synchronized void load(@NotNull byte[] licenseFile) throws IOException, InvalidLicenseException {
        details = parser.parse(new LicenseInput(licenseFile)).license;
    }

    @NotNull
    public synchronized LicenseDetails getDetails() {
        return details;
    }

    @NotNull
    public synchronized LicenseType getType() {
        return details.isUnregistered() ? LicenseType.NONE : LicenseType.VALID;
    }

    // the licence's key ("" without licence)
    @NotNull
    public synchronized String getLicenseKey() {
        return details.isUnregistered() ? "" : StringUtils.nullToEmpty(details.getEmail());
    }

    // asks the licence server (license.url) for a new licence file for the current one: the file's bytes go to the observer,
    // a refusal gives NONE, a failed connection onError
    public static void requestNewLicense(@NotNull LicenseObserver observer, @Nullable byte[] currentLicense) {
        final String url = Settings.getString("license.url", "https://www.vendor.example/api/license/app");
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(currentLicense != null ? currentLicense : new byte[0]);
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    observer.onResult(LicenseType.NONE);
                    return;
                }
                try (InputStream in = connection.getInputStream()) {
                    observer.onLicenseData(in.readAllBytes());
                }
            }
            finally {
                connection.disconnect();
            }
        }
        catch (IOException ex) {
            LoggerFactory.getLogger("norterex.license").warn("License request to " + url + " failed: " + ex.getMessage());
            observer.onError();
        }
    }

    // the licence's attributes as the feedback details ("license." + key) and the server ping name them
    @NotNull
    public synchronized Map<String, String> getLicenseProperties() {
        final Map<String, String> properties = new LinkedHashMap<>();
        properties.put("Type", getType().name());
        properties.put("LicenseCount", String.valueOf(details.getUserCount()));
        properties.put("SupportUntil", details.getSupportEnd() != null ? LicenseDetailsBuilder.dateFormat.format(details.getSupportEnd()) : "");
        properties.put("Email", StringUtils.nullToEmpty(details.getEmail()));
        properties.put("Id", getLicenseKey());
        return properties;
    }
}
