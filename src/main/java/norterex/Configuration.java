package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@link SslSettings} of a hosting account plus the user name and password (or token) sent as Basic authentication.
 */
public interface Configuration extends SslSettings {
    @NotNull
    String getUsername(@NotNull String host);

    @NotNull
    String getToken(@NotNull String host);

    /** @return whether a certificate with this fingerprint is trusted for the host although it does not name it */
    boolean isTrustedCertificate(@NotNull String host, @Nullable String fingerprint);
}
