/*
 * Immutable name-and-index pair whose text form puts the index first and the name in parentheses,
 * e.g. 3(origin).
 */
package norterex;

class IndexedName {
  final String name;
  final int index;

  IndexedName(String name, int index) {
    this.name = name;
    this.index = index;
  }

  @Override
  public String toString() {
    return this.index + "(" + this.name + ")";
  }
}
