/*
 * Reads a licence file's properties and checks that name, email, license and signature are each
 * present and not blank, reporting the first one missing. A complete file then fails on its
 * signature, so parse never returns a Result and ends in an exception on every input.
 * appendUnlicensedDetails writes the suffix shown for an unlicensed licence.
 */
package norterex;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// reads a licence file and verifies its signature; this build holds no vendor key, so no signature verifies
public final class LicenseParser {

    public static final class Result {
        @NotNull
        public final LicenseDetails license;

        Result(@NotNull LicenseDetails license) {
            this.license = license;
        }
    }

    private static final String[] REQUIRED = {"name", "email", "license", "signature"};

    @NotNull
    public Result parse(@NotNull LicenseInput input) throws IOException, InvalidLicenseException {
        Properties properties = input.readProperties();
        for (String key : REQUIRED) {
            // A value of only whitespace counts as missing; for example, "name=   " fails with
            // missing 'name'.
            if (properties.getProperty(key, "").trim().isEmpty()) {
                throw new InvalidLicenseException("This is not a license file (missing '" + key + "').");
            }
        }
        throw new InvalidLicenseException("The license file could not be verified: its signature does not match.");
    }

    // the text shown after "Unlicensed"
    public static void appendUnlicensedDetails(@NotNull LicenseDetails license, @Nullable EnableListener listener, @NotNull StringBuilder text, @NotNull DateFormat dateFormat) {
        // An evaluation end date takes precedence; without one, the text says the product is free
        // for non-commercial use.
        if (license.getDemoEnd() != null) {
            text.append(" (evaluation until ").append(dateFormat.format(license.getDemoEnd())).append(")");
        }
        else {
            text.append(" (free for non-commercial use)");
        }
    }
}
