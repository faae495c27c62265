/*
 * Holds a user name and email that are read from, and written back to, the user-level Git config
 * file located through a ConfigSource. loadUserIdentity clears both values, reads them when Git
 * config is available and records whether both were found. saveUserIdentity writes them back only
 * when they were not found.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class UserIdentityConfig {
  private static final Logger log = LoggerFactory.getLogger("norterex.gitconfig");

  /**
   * True only when the last load found both name and email; it stops saveUserIdentity from
   * overwriting them.
   */
  private boolean userConfigLoaded;

  @Nullable
  private String userName;

  @Nullable
  private String userEmail;

  @Nullable
  public String getUserName() {
    return userName;
  }
  public void setUserName(@Nullable String userName) {
    this.userName = userName;
  }

  @Nullable
  public String getUserEmail() {
    return userEmail;
  }
  public void setUserEmail(@Nullable String userEmail) {
    this.userEmail = userEmail;
  }

  ///////////////////////////////////////////////////////////////////////////
  // User Identity Persistency

  public boolean loadUserIdentity(@NotNull ConfigSource repo, boolean gitConfigAvailable) {
    userName = null;
    userEmail = null;
    userConfigLoaded = false;
    if (gitConfigAvailable) {
      readUserConfig(repo);
      userConfigLoaded = userName != null && userEmail != null;
    }
    String checkUserName = userName;
    String checkUserEmail = userEmail;
    userName = checkUserName;
    userEmail = checkUserEmail;
    // True means Git config is available but the name or the email is missing; for example, a
    // config with a name and no email returns true. Without Git config it is always false.
    return gitConfigAvailable && !userConfigLoaded;
  }

  public void saveUserIdentity(@NotNull ConfigSource repo, boolean gitConfigAvailable) {
    if (gitConfigAvailable) {
      if (!userConfigLoaded) {
        writeUserConfig(repo);
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // Utility

  private void writeUserConfig(ConfigSource repo) {
    ConfigStore2 config;
    try {
      // A load failure is logged and nothing is written; the email is then not passed on either.
      config = ConfigFiles.load(RepoLocator.getUserConfigFile(repo.getLocation()));
    } catch (ConfigException e) {
      log.error("error loading user config", e);
      return;
    }
    setConfigValue("user", "name", userName, config);
    setConfigValue("user", "email", userEmail, config);

    try {
      config.save();
    } catch (ConfigException e) {
      log.error("error saving " + ConfigStore2.describe(config), e);
    }

    // This runs even when saving failed and was only logged.
    if (userEmail != null && ProductNames.getUserEmailHandler() != null) {
      ProductNames.setUserEmail(userEmail);
    }
  }

  private void setConfigValue(String section, String key, @Nullable String value, ReadableConfig config) {
    // Null or empty values remove the key instead of writing an empty entry.
    if (StringUtils.isEmpty(value)) {
      config.unset(section, null, key);
    } else {
      config.setString(section, null, key, value);
    }
  }

  private void readUserConfig(ConfigSource repo) {
    ConfigStore2 config;
    try {
      // On failure both fields stay null from the reset in loadUserIdentity, so the identity
      // counts as not loaded.
      config = ConfigFiles.load(RepoLocator.getUserConfigFile(repo.getLocation()));
    } catch (ConfigException e) {
      log.error("error loading user config", e);
      return;
    }

    userName = config.getString("user", null, "name");
    userEmail = config.getString("user", null, "email");
  }
}
