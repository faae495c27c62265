package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An OAuth access token and the time (ms since the epoch) at which it expires.
 */
public final class AccessToken {
    private final String token;
    private final long expiresAt;

    public AccessToken(@NotNull String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    @NotNull
    public String getToken() {
        return this.token;
    }

    public long getExpiresAt() {
        return this.expiresAt;
    }
}
