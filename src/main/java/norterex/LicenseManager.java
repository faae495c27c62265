package norterex;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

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

    @NotNull
    public synchronized Map<String, String> getLicenseProperties() {
        return Collections.emptyMap();
    }
}
