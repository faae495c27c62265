/*
 * The contract for one drop choice: its menu title, the detail used in messages, whether it is
 * enabled or needs confirmation, and how it runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface DropOperation {
  @NotNull
  public String getTitle();

  @NotNull
  public String getDetail();

  public boolean isEnabled();

  public boolean isConfirmRequired();

  public void execute();
}
