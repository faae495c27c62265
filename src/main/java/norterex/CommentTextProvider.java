/*
 * Supplies the sub menu title and the extra formatting applied to a lone comment's label.
 */
package norterex;

public interface CommentTextProvider {
  
  String getLabel();

  String formatLabel(String label);
}
