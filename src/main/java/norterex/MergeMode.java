/*
 * Ways to handle a merge request: merge locally, merge on server, close.
 */
package norterex;

public enum MergeMode {
  LOCAL, SERVER, CLOSE
}
