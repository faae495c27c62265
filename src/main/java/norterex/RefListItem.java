/*
 * Adapts a ListItemModel to an item in a list. Selection, activation, drop, ordering and
 * descriptor queries are forwarded to the model. The model pushes label, tooltip, icon and detail
 * values back through the view setters. Each of those four values has a base slot and an override
 * slot, and the shown value is recomputed from both whenever either one changes. The model is
 * attached during construction, and context changes are passed on to it.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefListItem extends AbstractListItem implements ListItemView {

   private final ListItemModel model;
   /**
    * Every display value has a base slot, filled by setLabel and its siblings, and an override
    * slot. Both stay null until set, and null counts as unset.
    */
   private String labelBase;
   private String labelOverride;
   private String tooltipBase;
   private String tooltipOverride;
   private String detailBase;
   private String detailOverride;
   private Image iconBase;
   private Image iconOverride;

   public RefListItem(ListItemModel model, ItemContext parent) {
      super(parent, model.getId());
      this.model = model;
      model.attach(this);
      initialize();
   }

   protected boolean canSelect(@NotNull ItemContext context) {
      return this.model.canSelect(context);
   }

   protected void onActivated(@NotNull ItemContext context) {
      this.model.onActivated(context);
   }

   protected boolean canDrop(@NotNull ItemContext context) {
      return this.model.canDrop(context);
   }

   protected int compareItems(@NotNull ItemContext context) {
      return this.model.compareItems(context);
   }

   @Override
   @Nullable
   public ItemDescriptor getDescriptor() {
      return this.model.getDescriptor();
   }

   @Override
   public void setLabel(@Nullable String label) {
      this.labelBase = label;
      this.updateLabel();
   }

   @Override
   public void setTooltip(@Nullable String tooltip) {
      this.tooltipBase = tooltip;
      this.updateTooltip();
   }

   @Override
   public void setIcon(@Nullable Image icon) {
      this.iconBase = icon;
      this.updateIcon();
   }

   @Override
   public void setDetail(@Nullable String detail) {
      this.detailBase = detail;
      this.updateDetail();
   }

   /**
    * Setting an override to null brings back the base value. Example: setLabel("X") followed by
    * setLabelOverride("Y") shows "Y", and a later setLabelOverride(null) shows "X" again.
    */
   @Override
   public void setLabelOverride(@Nullable String label) {
      this.labelOverride = label;
      this.updateLabel();
   }

   @Override
   public void setTooltipOverride(@Nullable String tooltip) {
      this.tooltipOverride = tooltip;
      this.updateTooltip();
   }

   @Override
   public void setIconOverride(Image icon) {
      this.iconOverride = icon;
      this.updateIcon();
   }

   @Override
   public void setDetailOverride(String detail) {
      this.detailOverride = detail;
      this.updateDetail();
   }

   @Override
   public void handleEvent(@NotNull ItemEvent event) {
      // Events go to the base class dispatch, not to the model.
      this.dispatchEvent(event);
   }

   @Override
   public void contextChanged() {
      super.contextChanged();
      // The base class updates its own state first. The model then receives the item's action
      // handler cast to ActionEvent, so that cast throws if the handler is of another type.
      this.model.updateContext((ActionEvent)this.getActionHandler());
   }

   // An override value, when set, takes precedence over the base value.
   private void updateLabel() {
      super.setLabel(this.labelOverride != null?this.labelOverride:this.labelBase);
   }

   private void updateTooltip() {
      super.setTooltip(this.tooltipOverride != null?this.tooltipOverride:this.tooltipBase);
   }

   private void updateIcon() {
      super.setIcon(this.iconOverride != null?this.iconOverride:this.iconBase);
   }

   private void updateDetail() {
      super.setDetail(this.detailOverride != null?this.detailOverride:this.detailBase);
   }

   // Untyped entry points of the base class, delegating to the typed variants above.
   @Override
   protected boolean canSelect(@NotNull BaseContext context) {
      return canSelect((ItemContext) context);
   }

   @Override
   protected int compareItems(@NotNull Object context) {
      return compareItems((ItemContext) context);
   }

   @Override
   protected boolean canDrop(@NotNull Object context) {
      return canDrop((ItemContext) context);
   }

   @Override
   protected void onActivated(@NotNull Object context) {
      onActivated((ItemContext) context);
   }

}
