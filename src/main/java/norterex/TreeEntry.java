/*
 * Holds three unrelated values as public final fields, so a method can return them together;
 * toString prints them as (first, second, third).
 */
package norterex;

/** Three values returned together. */
public final class TreeEntry {
    public final Object first;
    public final Object second;
    public final Object third;

    public TreeEntry(Object first, Object second, Object third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }
}
