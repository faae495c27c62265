/*
 * Holds three membership flags and prints them as a three-character code; for example, inFirst and
 * inThird set give "g-o".
 */
package norterex;

class NodeFlags {
	boolean inFirst;
	boolean inSecond;
	boolean inThird;

	@Override
	public String toString() {
		return "" + (this.inFirst ? "g" : "-") + (this.inSecond ? "r" : "-") + (this.inThird ? "o" : "-");
	}
}
