package norterex;

import java.util.Comparator;

/** Orders elements by a number computed for each, smallest first. */
abstract class LongKeyComparator<T> implements Comparator<T> {
    protected abstract long orderOf(T element);

    @Override
    public int compare(T first, T second) {
        return Long.compare(orderOf(first), orderOf(second));
    }
}
