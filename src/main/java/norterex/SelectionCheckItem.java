/*
 * Checkable menu item bound to one selection target. Running it applies that target to the source.
 * A listener keeps the check mark on only while the latest event's target is this same target
 * object.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SelectionCheckItem extends ActionBase {

   private final @NotNull SelectionSource model;
   private final @NotNull SelectionTarget target;

   public SelectionCheckItem(@NotNull SelectionSource model, @NotNull SelectionTarget target) {
      this.model = model;
      this.target = target;

      setVisible(true);
      setEnabled(true);
      setSource(model);

      model.addListener(e -> updateChecked((SelectionEvent) e));
   }

   @Override
   protected void perform() {
      model.apply(target);
   }

   private void updateChecked(SelectionEvent e) {
      // Compares by identity, so an equal but distinct target object leaves the item unchecked.
      setChecked(e.getTarget() == target);
   }
}
