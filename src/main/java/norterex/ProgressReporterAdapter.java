/*
 * Forwards progress range and text to the owning CommandResult.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ProgressReporterAdapter implements ProgressCallback2 {
   final LogLoader loader;
   final CommandResult owner;

   ProgressReporterAdapter(final LogLoader loader, final CommandResult owner) {
      this.loader = loader;
      this.owner = owner;
   }

   /**
    * Closing does nothing; the CommandResult is left as it is.
    */
   @Override
   public void close() {
   }

   @Override
   public void setProgress(final long minimum, final long maximum) {
      owner.setProgress(minimum, maximum);
   }

   @Override
   public void setText(final @Nullable String text) {
      owner.setText(text);
   }
}
