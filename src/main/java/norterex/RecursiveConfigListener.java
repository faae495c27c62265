/*
 * Hook called with a commit, a section, old and new values, and lists of added and removed items
 * when recursive configuration changes. REJECTING always throws GitException, while NO_OP returns
 * normally.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RecursiveConfigListener {
  public static final RecursiveConfigListener NO_OP = new NoOpRecursiveConfigListener();
  public static final RecursiveConfigListener REJECTING = new RejectingRecursiveConfigListener();
  void onRecursiveConfigurationChange(@NotNull CommitRef commit, @NotNull ConfigSection section, @Nullable ConfigValue oldValue, @Nullable ConfigValue newValue, @NotNull List added, @NotNull List removed) throws GitException;
}
