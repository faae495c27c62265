/*
 * Holds the settings for one Bitbucket server: a base URL read from the bitbucket.url setting
 * (default is the public bitbucket.org site), an optional user name and the repository context
 * that goes with it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BitbucketHost {
  private final UrlBuilder baseUrl;
  private final String username;
  private final RepositoryContext settings;


  public static BitbucketHost create(@Nullable String username, RepositoryContext settings) {
    return new BitbucketHost(username, settings);
  }

  private BitbucketHost(@Nullable String username, @NotNull RepositoryContext settings) {
    super();
    this.baseUrl = UrlBuilder.of(Settings.getString("bitbucket.url", "https://bitbucket.org"));
    this.username = username;
    this.settings = settings;
  }

  @NotNull
  public UrlBuilder getBaseUrl() {
    UrlBuilder baseUrl = this.baseUrl;
    return baseUrl;
  }

  @NotNull
  public UrlBuilder getApiUrl() {
    // A new builder is made on each call by adding the api segment to the base URL; the stored
    // base URL is not changed.
    UrlBuilder apiUrl = UrlBuilder.of(this.baseUrl, Range.of("api"));
    return apiUrl;
  }

  @Nullable
  public String getUsername() {
    return this.username;
  }

  @NotNull
  public RepositoryContext getSettings() {
    RepositoryContext settings = this.settings;
    return settings;
  }
}
