/*
 * Checked exception that carries only a message, with no cause.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class InvalidLicenseException extends Exception {
    public InvalidLicenseException(@NotNull String message) {
        super(message);
    }
}
