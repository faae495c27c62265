/*
 * Static helpers that copy, combine, filter and search collections into new ArrayList or
 * LinkedHashSet instances. Four of them change the collection they are given instead:
 * insertSorted, putAll, replace and removeNulls. The sets they return keep the order in which
 * elements were first seen.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Helpers that build new collections; the arguments are left unchanged unless the name says otherwise. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    @NotNull
    public static <T> List<T> sorted(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> comparator) {
        // Copying first means the sort leaves items untouched.
        List<T> list = new ArrayList<>(items);
        list.sort(comparator);
        return list;
    }

    @SafeVarargs
    @NotNull
    public static <T> List<T> concat(@NotNull Collection<? extends T>... parts) {
        List<T> list = new ArrayList<>();
        for (Collection<? extends T> part : parts) {
            list.addAll(part);
        }
        return list;
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> union(@NotNull Collection<? extends T>... parts) {
        // A LinkedHashSet drops duplicates but keeps the first occurrence's order; union([a, b],
        // [b, c]) gives [a, b, c].
        Set<T> set = new LinkedHashSet<>();
        for (Collection<? extends T> part : parts) {
            set.addAll(part);
        }
        return set;
    }

    /** inserts into a sorted list at its place: before equal elements if asked, else after them */
    public static <T> void insertSorted(@NotNull List<T> list, T item, @NotNull Comparator<? super T> comparator, boolean beforeEqual) {
        // Binary search for the insertion point within [low, high); it works only if the list is
        // already sorted by the same comparator.
        int low = 0;
        int high = list.size();
        while (low < high) {
            // The unsigned shift halves the sum correctly even when low + high overflows int.
            int mid = (low + high) >>> 1;
            int c = comparator.compare(list.get(mid), item);
            // When beforeEqual is false, low moves past equal elements, so the item goes after
            // them. For [1, 2, 2, 3], inserting 2 lands at index 1 when beforeEqual is true and at
            // index 3 when it is false.
            if (c < 0 || c == 0 && !beforeEqual) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        list.add(low, item);
    }

    public static void putAll(@NotNull Map target, @NotNull Map source) {
        target.putAll(source);
    }

    @NotNull
    public static <T, R> List<R> map(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends R> function) {
        // The list is presized to the input's size because each item yields exactly one result.
        List<R> list = new ArrayList<>(items.size());
        for (T item : items) {
            list.add(function.apply(item));
        }
        return list;
    }

    @NotNull
    public static <T> List<T> filter(@NotNull Collection<? extends T> items, @NotNull Predicate<? super T> predicate) {
        List<T> list = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                list.add(item);
            }
        }
        return list;
    }

    @NotNull
    public static <T> List<T> reverse(@NotNull Collection<? extends T> items) {
        List<T> list = new ArrayList<>(items);
        Collections.reverse(list);
        return list;
    }

    /** the index of the first element that matches the given one, or -1 */
    public static <T> int findIndex(@NotNull List<? extends T> list, T item, @NotNull BiPredicate<? super T, ? super T> matches) {
        for (int i = 0; i < list.size(); i++) {
            // The element under test is the first argument of matches and item is the second; the
            // first match ends the search.
            if (matches.test(list.get(i), item)) {
                return i;
            }
        }
        return -1;
    }

    @NotNull
    public static <T> Set<T> toSet(@NotNull Collection<? extends T> items) {
        return new LinkedHashSet<>(items);
    }

    @Nullable
    public static <T> T first(@NotNull Iterable<? extends T> items) {
        Iterator<? extends T> iterator = items.iterator();
        // null is returned both for an empty iterable and when the first element is itself null.
        return iterator.hasNext() ? iterator.next() : null;
    }

    /** makes target hold exactly the elements of source */
    public static <T> void replace(@NotNull Collection<T> target, @NotNull Collection<? extends T> source) {
        target.clear();
        target.addAll(source);
    }

    /** drops the null elements */
    public static void removeNulls(@NotNull Collection<?> items) {
        // removeIf changes the given collection in place.
        items.removeIf(item -> item == null);
    }
}
