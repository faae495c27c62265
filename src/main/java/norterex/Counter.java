/*
 * Holds one int that callers change in place. get, getValue and count all return the same value,
 * and increment returns the new one.
 */
package norterex;

/** A mutable int. */
public final class Counter {
    private int value;

    public Counter(int value) {
        this.value = value;
    }

    public int increment() {
        return ++value;
    }

    public int get() {
        return value;
    }

    public int getValue() {
        return value;
    }

    public int count() {
        return value;
    }

    public void set(int value) {
        this.value = value;
    }
}
