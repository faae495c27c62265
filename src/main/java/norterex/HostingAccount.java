package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A hosting provider account configured by the user; it is listed as an item of the Hosting menu.
 */
public interface HostingAccount extends HostingItem {
    /** The API address of the account's server, e.g. https://host/api/v3/ (GitHub) or https://host/api/v4/ (GitLab). */
    @NotNull
    String getUrl();

    @NotNull
    String getUser();

    /** The access token, or the password where the provider takes one. */
    @NotNull
    String getToken();
}
