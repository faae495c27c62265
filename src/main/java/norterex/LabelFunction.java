package norterex;

import java.util.Comparator;

/** Gives each element a text label; as a Comparator it orders elements by their labels, ignoring case. */
abstract class LabelFunction<T> implements Comparator<T> {
    protected abstract String getLabel(T element);

    @Override
    public int compare(T first, T second) {
        return String.CASE_INSENSITIVE_ORDER.compare(getLabel(first), getLabel(second));
    }
}
