/*
 * Marks whether a BoundedRange endpoint itself belongs to the range.
 */
package norterex;

public enum RangeBound {
  INCLUDING, EXCLUDING
}
