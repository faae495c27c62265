/*
 * RecursiveConfigListener.REJECTING implementation that throws GitException on every call,
 * whatever the commit, section or values. Any recursive pattern change that reaches it therefore
 * ends with that exception.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RejectingRecursiveConfigListener implements RecursiveConfigListener {
  @Override
  public void onRecursiveConfigurationChange(@NotNull CommitRef commit, @NotNull ConfigSection section, @Nullable ConfigValue oldValue, @Nullable ConfigValue newValue, @NotNull List added, @NotNull List removed) throws GitException {
    throw new GitException("Recursive pattern changes are not allowed");
  }
}
