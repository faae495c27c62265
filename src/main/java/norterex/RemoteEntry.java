/*
 * Sidebar node for one remote, labelled and valued by its URL, with no children and no action.
 * Rendering draws the node at its assigned level and, unless a debug setting hides it, appends the
 * remote's description in the secondary style. setRemote can swap the wrapped remote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RemoteEntry implements SidebarNode {

   private RemoteInfo remote;
   /**
    * Nesting depth set by setLevel; it stays 0 until then, so a new entry counts as top level.
    */
   private int level;

   public RemoteEntry(@NotNull RemoteInfo remote) {
      if(remote == null) {
         throwNullArgument(0);
      }

      this.remote = remote;
   }

   @Override
   public String getLabel() {
      return this.remote.getUrl();
   }

   @Override
   public ViewType getKind() {
      return ViewType.REMOTE;
   }

   @Override
   @Nullable
   public NodeChildren getChildren() {
      return null;
   }

   @Override
   public String toString() {
      return "Remote " + this.getLabel();
   }

   @Override
   @Nullable
   public NodeAction getAction(@NotNull NodeContext context) {
      if(context == null) {
         throwNullArgument(1);
      }

      return null;
   }

   @Override
   public void render(@NotNull RenderContext context, @NotNull DescriptionBuilder builder, @NotNull CommitSource source) {
      if(context == null) {
         throwNullArgument(2);
      }

      if(builder == null) {
         throwNullArgument(3);
      }

      if(source == null) {
         throwNullArgument(4);
      }

      NodeRenderer.render(this, this.level, builder);
      // The debug.hideRemoteEntryInfo setting defaults to false, so the description is shown
      // unless that setting is turned on.
      if(!Settings.getBoolean("debug.hideRemoteEntryInfo", false)) {
         builder.append(" - " + this.remote.getDescription(), Markers.SECONDARY);
      }

   }

   @Override
   public void renderSecondary(@NotNull RenderContext ctx, @NotNull DescriptionBuilder builder, @NotNull CommitSource source) {
      if(ctx == null) {
         throwNullArgument(5);
      }

      if(builder == null) {
         throwNullArgument(6);
      }

      if(source == null) {
         throwNullArgument(7);
      }

   }

   @Override
   public String getValue() {
      return this.remote.getUrl();
   }

   @Override
   public void setLevel(int level) {
      this.level = level;
   }

   @NotNull
   public RemoteInfo getRemote() {
      RemoteInfo r = this.remote;
      if(r == null) {
         throwNullArgument(8);
      }

      return r;
   }

   public void setRemote(@NotNull RemoteInfo remote) {
      if(remote == null) {
         throwNullArgument(9);
      }

      this.remote = remote;
   }

   public boolean isTopLevel() {
      return this.level == 0;
   }

   /**
    * Builds the message, argument count and exception type from the index. Index 8 gives
    * IllegalStateException with no argument; every other index gives IllegalArgumentException,
    * where 7 reports argument 2, 3 or 6 reports 1, and the rest report 0.
    */
   private static void throwNullArgument(int i) {
      String msg;
      switch(i) {
      case 8:
         msg = "@NotNull method must not return null";
         break;
      default:
         msg = "Argument %s for @NotNull parameter must not be null";
      }

      int p;
      switch(i) {
      case 8:
         p = 0;
         break;
      default:
         p = 1;
      }

      Object[] args = new Object[p];
      switch(i) {
      case 3:
      case 6:
         args[0] = "1";
         break;
      case 4:
      case 7:
         args[0] = "2";
         break;
      case 8:
         break;
      default:
         args[0] = "0";
      }

      String msg1 = String.format(msg, args);
      RuntimeException ex;
      switch(i) {
      case 8:
         ex = new IllegalStateException(msg1);
         break;
      default:
         ex = new IllegalArgumentException(msg1);
      }

      throw ex;
   }

}
