/*
 * Chains comparators: compare asks each one in constructor order and returns the first nonzero
 * result, so a later comparator only decides ties between items the earlier ones found equal.
 */
package norterex;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/** Compares by the first comparator that tells two items apart. */
public final class CompoundComparator<T> implements Comparator<T> {
    private final List<Comparator<? super T>> comparators;

    @SafeVarargs
    public CompoundComparator(@NotNull Comparator<? super T>... comparators) {
        this.comparators = List.of(comparators);
    }

    @Override
    public int compare(T a, T b) {
        for (Comparator<? super T> comparator : comparators) {
            int result = comparator.compare(a, b);
            if (result != 0) {
                return result;
            }
        }
        // Every comparator saw a tie, or none was given: the items are equal.
        return 0;
    }
}
