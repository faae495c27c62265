package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Bitbucket Cloud account authorized over OAuth: its refresh token and the current access token.
 */
public final class BitbucketAccount {
    private final OAuthCredentials credentials;
    private final boolean publicClient;
    private final boolean member;
    private AccessToken accessToken;

    /**
     * @param publicClient whether the account was authorized for the public OAuth client (API 2.0) rather than the confidential one
     * @param member whether repositories are listed by membership (API 2.0) rather than as the user's own (API 1.0)
     */
    public BitbucketAccount(@NotNull String refreshToken, boolean publicClient, boolean member) {
        this.credentials = new OAuthCredentials(refreshToken);
        this.publicClient = publicClient;
        this.member = member;
    }

    @NotNull
    public OAuthCredentials getCredentials() {
        return this.credentials;
    }

    public boolean usesPublicClient() {
        return this.publicClient;
    }

    public boolean isMember() {
        return this.member;
    }

    @Nullable
    public synchronized AccessToken getAccessToken() {
        return this.accessToken;
    }

    public synchronized void setAccessToken(@Nullable AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public synchronized void invalidateAccessToken() {
        this.accessToken = null;
    }

    public static final class OAuthCredentials {
        private final String refreshToken;

        OAuthCredentials(@NotNull String refreshToken) {
            this.refreshToken = refreshToken;
        }

        @NotNull
        public String getRefreshToken() {
            return this.refreshToken;
        }
    }
}
