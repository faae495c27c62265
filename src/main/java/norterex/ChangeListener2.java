/*
 * Callback that receives a ref and another ref, each paired with a long value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ChangeListener2 {
  void onRefUpdate(@NotNull String ref, long refValue, @NotNull String otherRef, long otherValue);
}
