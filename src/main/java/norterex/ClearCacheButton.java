/*
 * Action that clears the owner's avatar cache and reports itself enabled only while the owner's
 * gravatar check box is selected.
 */
package norterex;

class ClearCacheButton extends ActionBase {
  final UsageStatsOptions owner;

  ClearCacheButton(UsageStatsOptions owner, String name) {
    super(name);
    this.owner = owner;
  }

  @Override
  protected boolean isEnabledNow() {
    return owner.gravatarCheckBox.isSelected();
  }

  @Override
  protected void perform() {
    owner.avatarCache.clear();
  }
}
