/*
 * Callback told when a command starts, with a kill handle, and on each activity.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CommandListener {
  void onStart( @NotNull List command, @Nullable Path workingDir, @NotNull KillableProcess killable );
  void onActivity();
}
