/*
 * Distinguishes an ordinary file entry from a submodule entry.
 */
package norterex;

public enum EntryKind {
  file,
  submodule
}
