/*
 * A notice about a large number of refs that links to a How-To section and clears its owner's
 * notice holder when dismissed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ManyRefsNotice extends Notice {

   private final String howToKey = "howto";
   final BranchOverviewBuilder owner;

   ManyRefsNotice(BranchOverviewBuilder owner, String id, String repo, String desc, Severity severity, NoticeAction action, boolean periodic, Notifications notifications) {
      super(id, repo, desc, severity, action, periodic, notifications);
      this.owner = owner;
   }

   /**
    * The text first points to the Many Refs section with a link keyed "howto", then adds two
    * breaks, then the summary, path and count in that order.
    */
   @Override
   public void describe(@NotNull DescriptionBuilder description) {
      if(description == null) {
         throwNullArgument(0);
      }

      description.append("For details on how to workaround this problem, see the ");
      description.appendBold("Many Refs");
      description.append(" section of the ");
      description.append("How-To", "howto");
      description.append(".");
      description.appendBreak(2);
      this.appendSummary(description);
      this.appendPath(description);
      this.appendCount(description);
   }

   @Override
   public void onLink(@NotNull String key) {
      if(key == null) {
         throwNullArgument(1);
      }

      // Only the "howto" key opens the browser; other link keys go to the base class.
      if("howto".equals(key)) {
         BrowserLauncher.openUrl("https://docs.example/doc/display/SG/Performance+Tuning#manyrefs");
      } else {
         super.onLink(key);
      }

   }

   @Override
   protected void dismissForever() {
      this.dismiss(1);
   }

   @Override
   public void onClose() {
      this.dismissForever();
   }

   @Override
   public void dismiss(int reason) {
      // The owner's holder is emptied before the base dismissal runs, whatever the reason.
      this.owner.noticeHolder.set((Object)null);
      super.dismiss(reason);
   }

   private static void throwNullArgument(int i) {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
   }

}
