/*
 * A multimap from keys to value sets, backed by LinkedHashMap and LinkedHashSet so that keys and
 * values keep the order of their first insertion and duplicates are dropped. Every adder funnels
 * into add, and every set getter funnels into getEntries; the many names are aliases over the same
 * map.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A key → set-of-values map; callers use it for commit → refs, ref → children, commit links and the like. */
public final class CommitGraph {
    private final Map<Object, Set<Object>> map = new LinkedHashMap<>();

    private CommitGraph() {
    }

    @NotNull
    public static CommitGraph create() {
        return new CommitGraph();
    }

    @NotNull
    public static CommitGraph createEmpty() {
        return new CommitGraph();
    }

    public void addRepository(@NotNull Object key) {
        // Registers the key with an empty set, so it appears among the keys without having a
        // value.
        map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    public void add(@NotNull Object key, @Nullable Object value) {
        // A null value is stored like any other element, because LinkedHashSet accepts null.
        map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    public void addAll(@NotNull Object key, @NotNull Collection values) {
        map.computeIfAbsent(key, k -> new LinkedHashSet<>()).addAll(values);
    }

    public void addBranch(@NotNull Object key, @Nullable Object value) {
        add(key, value);
    }

    public void addRef(@NotNull Object key, @Nullable Object value) {
        add(key, value);
    }

    public void link(@NotNull Object from, @NotNull Object to) {
        add(from, to);
    }

    public void addEdge(@NotNull Object from, @NotNull Object to) {
        add(from, to);
    }

    @NotNull
    public Set getEntries(@Nullable Object key) {
        Set<Object> values = map.get(key);
        // The returned view is read-only but live, so later adds show through. An unknown key
        // yields an empty set.
        return values != null ? Collections.unmodifiableSet(values) : Collections.emptySet();
    }

    @NotNull
    public Set getLinked(@Nullable Object key) {
        return getEntries(key);
    }

    @NotNull
    public Set neighbors(@Nullable Object key) {
        return getEntries(key);
    }

    @NotNull
    public Set getRefs(@Nullable Object key) {
        return getEntries(key);
    }

    @NotNull
    public Set getRefsOf(@Nullable Object key) {
        return getEntries(key);
    }

    @NotNull
    public Set getRefLabels(@Nullable Object key) {
        return getEntries(key);
    }

    @NotNull
    public Set getChildren(@Nullable Object key) {
        return getEntries(key);
    }

    /** The only value of the key, the values as a collection when there are several, or null. */
    @Nullable
    public Object find(@Nullable Object key) {
        Set<Object> values = map.get(key);
        if (values == null || values.isEmpty()) {
            return null;
        }
        // A key with {a} gives a, {a, b} gives a read-only set of both, and a key added only by
        // addRepository gives null.
        return values.size() == 1 ? values.iterator().next() : Collections.unmodifiableSet(values);
    }

    @NotNull
    public Set getRepositories() {
        // Includes keys whose value sets are empty.
        return Collections.unmodifiableSet(map.keySet());
    }

    @NotNull
    public Set getCommits() {
        return getRepositories();
    }
}
