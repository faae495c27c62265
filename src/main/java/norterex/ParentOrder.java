/*
 * Three named constants choosing which merge parent GraphSorter follows first; the private
 * constructor permits no others.
 */
package norterex;

public class ParentOrder
      extends NamedConstant {
   public static final ParentOrder AS_IS = new ParentOrder("asIs");
   public static final ParentOrder PRIMARY_PARENTS_FIRST = new ParentOrder("primaryParentsFirst");
   public static final ParentOrder MERGE_PARENTS_FIRST = new ParentOrder("mergeParentsFirst");

   private ParentOrder(final String name) {
      super(name);
   }
}
