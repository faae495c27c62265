/*
 * Adds menu items for the comments shown under the pointer in the commit graph. findCommentsAt
 * collects the comment sections at the pointer's x position, and the builder drops hidden ones,
 * unmarked ones when leftMarked is set, and ones the provider gives no menu label. A single
 * remaining comment is added straight to the menu. Two or more go into a sub menu titled with the
 * provider's label.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommentMenuBuilder {

   public static void addCommentItems(@Nullable Point location,
                                      SelectionModel selection,
                                      Menu2 menu,
                                      @NotNull CommentMenuProvider provider,
                                      boolean leftMarked,
                                      @NotNull CommitSource commitSource)
   {
      // With no graph node selected, no items are added.
      final GraphNode2 node = selection.getNode(false, true, true);
      if (node == null) {
         return;
      }

      final List<CommentNode> commentNodes = new ArrayList<>();
      // A comment survives only if it is visible, marked when leftMarked is set, and has a menu
      // label. The label value itself is only used as this filter.
      for (CommentNode comment : findCommentsAt(location, node)) {
         if (comment.isHidden()) {
            continue;
         }
         if (leftMarked && !comment.isMarked()) {
            continue;
         }
         final String menuLabel = provider.getMenuLabel(comment);
         if (menuLabel == null) {
            continue;
         }
         commentNodes.add(comment);
      }
      // Returning here keeps an empty sub menu from being created.
      if (commentNodes.isEmpty()) {
         return;
      }

      boolean singleComment;
      if (commentNodes.size() > 1) {
         menu = menu.createSubMenu(provider.getLabel());
         singleComment = false;
      } else {
         singleComment = true;
      }

      for (CommentNode commentNode : commentNodes) {
         String label = CommentFormatter.format(commentNode, commitSource.getSettings());
         label = "Comment " + label;
         // a single comment is quoted and formatted, entries of the sub menu stay plain
         if (singleComment) {
            label = provider.formatLabel("'" + label + "'");
         }

         ActionBase item = provider.createMenuItem(label, commentNode, node, selection);
         // The provider may decline a comment by returning null, which leaves that entry out.
         if (item != null) {
            menu.add(item);
         }
      }
   }

   /**
    * A null location yields an empty list, so no comment items appear. Otherwise only CommentNode
    * sections inside InfoSectionList values in the layout's column at location.x are gathered, in
    * layout order.
    */
   private static List<CommentNode> findCommentsAt(@Nullable Point location, GraphNode2 node) {
      List<CommentNode> entries = new ArrayList<>();
      if (location != null) {
         GraphLayout layout = node.getLayout();
         List<ColumnItem> items = layout.getItemsAt(location.x);

         for (ColumnItem item : items) {
            Object value = item.getValue();
            if (value instanceof InfoSectionList) {
               for (InfoSection section : ((InfoSectionList) value).getSections()) {
                  if (section instanceof CommentNode) {
                     entries.add((CommentNode) section);
                  }
               }
            }
         }
      }
      return entries;
   }
}
