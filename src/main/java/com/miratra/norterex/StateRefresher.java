package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.MenuEntry;
import norterex.RepositoryState;
import norterex.StateCache;

/** Makes sure every state a repository's menu shows has a task in the cache (see {@link RepositoryStateFilter}). */
final class StateRefresher {
    private final StateCache cache;

    StateRefresher(@NotNull StateCache cache) {
        this.cache = cache;
    }

    void refresh(@NotNull RepositoryState repository, @NotNull Iterable<MenuEntry> entries) {
        new RepositoryStateFilter(this, repository, cache).process(entries);
    }
}
