package com.miratra.norterex;

import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

// how often each command (or other counted use) ran since the start
public final class CommandStats {

    private final Map<String, Integer> counts = new TreeMap<>();

    public synchronized void count(@NotNull String name) {
        counts.merge(name, 1, Integer::sum);
    }

    @NotNull
    public synchronized Map<String, Integer> getCounts() {
        return new TreeMap<>(counts);
    }
}
