/*
 * Holds whether externals are processed, copied from a NodeProps at creation. Instances come only
 * from fromOptions, which throws IllegalArgumentException when props is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ExternalsOption {
   private final boolean processExternals;

   public static @NotNull ExternalsOption fromOptions(@NotNull NodeProps props) {
      if (props == null) {
         notNullFailure(0);
      }

      return new ExternalsOption(props.isProcessExternals());
   }

   private ExternalsOption(boolean processExternals) {
      this.processExternals = processExternals;
   }

   public boolean getProcessExternals() {
      return this.processExternals;
   }

   /**
    * The message always names argument 0, the only parameter of fromOptions, whatever index is
    * passed.
    */
   private static void notNullFailure(int index) {
      String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(msg);
   }
}
