/*
 * Placement modes for tips other than the head, each named exactly like the matching
 * sortingRootOrder option, which toString returns.
 */
package norterex;

public enum RootOrder {
   beforeFirstMerge("beforeFirstMerge"),
   downmost("downmost"),
   byTime("byTime"),
   byTimeAndMerge("byTimeAndMerge"),
   ;

   private final String name;

   RootOrder(final String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return this.name;
   }
}
