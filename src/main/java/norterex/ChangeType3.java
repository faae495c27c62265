/*
 * Lists the change states reported for an entry, from unchanged to modified.
 */
package norterex;

public enum ChangeType3 {

  unchanged,
  added,
  intentToAdd,
  removed,
  modified

}
