/*
 * Authenticator that answers proxy challenges with the credentials held in a shared HttpContext
 * and declines every other challenge.
 */
package norterex;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Answers a proxy's authentication request with the proxy credentials of the {@link HttpContext}.
 */
public final class HttpAuthenticator extends Authenticator {
    private final HttpContext context;

    public HttpAuthenticator(@NotNull HttpContext context, @Nullable Shell shell) {
        this.context = context;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // Server challenges get null, so the proxy's user and password are never sent to the
        // target host.
        if (getRequestorType() != RequestorType.PROXY) {
            return null;
        }
        // This is null until the user has given proxy credentials, and then the proxy challenge
        // also goes unanswered.
        return this.context.getProxyCredentials();
    }
}
