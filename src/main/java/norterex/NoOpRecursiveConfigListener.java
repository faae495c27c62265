/*
 * RecursiveConfigListener.NO_OP implementation that silently accepts every recursive configuration
 * change and never throws GitException, unlike the REJECTING variant.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NoOpRecursiveConfigListener implements RecursiveConfigListener {
  @Override
  public void onRecursiveConfigurationChange(@NotNull CommitRef commit, @NotNull ConfigSection section, @Nullable ConfigValue oldValue, @Nullable ConfigValue newValue, @NotNull List added, @NotNull List removed) {
  }
}
