/*
 * Receives status text for a loader; NONE discards every update.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TextSetter {

  TextSetter NONE = (loader, text) -> {};

  void setText(@NotNull LogGraphLoader loader, @Nullable String text);
}
