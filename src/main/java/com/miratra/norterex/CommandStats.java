package com.miratra.norterex;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.LoggerFactory;

// how often each command (or other counted use) ran; kept in the usage statistics file (under its prefix) until they are sent
public final class CommandStats {

    // the running program's git commands and the operations its windows started
    @Nullable
    private static CommandStats commands, operations;

    private final Map<String, Integer> counts = new TreeMap<>();
    private final String prefix;
    private final Path file;

    public CommandStats(@NotNull String prefix, @NotNull Path file) {
        this.prefix = prefix;
        this.file = file;
        read().forEach((key, value) -> {
            if (((String) key).startsWith(prefix)) {
                counts.put(((String) key).substring(prefix.length()), Integer.valueOf((String) value));
            }
        });
    }

    static void setCurrent(@NotNull CommandStats commandStats, @NotNull CommandStats usage) {
        commands = commandStats;
        operations = usage;
    }

    // counts a git command ("fetch") the program ran
    public static void countCommand(@NotNull String name) {
        if (commands != null) {
            commands.count(name);
        }
    }

    // counts an operation ("Pull") a window started
    public static void countOperation(@NotNull String name) {
        if (operations != null) {
            operations.count(name);
        }
    }

    public synchronized void count(@NotNull String name) {
        counts.merge(name, 1, Integer::sum);
    }

    @NotNull
    public synchronized Map<String, Integer> getCounts() {
        return new TreeMap<>(counts);
    }

    public synchronized void clear() {
        counts.clear();
    }

    // writes the counts into the file, beside the other prefixes' ones
    public synchronized void save() {
        final Properties stored = read();
        stored.keySet().removeIf(key -> ((String) key).startsWith(prefix));
        counts.forEach((name, count) -> stored.setProperty(prefix + name, String.valueOf(count)));
        try (Writer out = Files.newBufferedWriter(file)) {
            stored.store(out, null);
        }
        catch (IOException e) {
            LoggerFactory.getLogger("norterex.usageStats").warn("Could not write " + file + ": " + e.getMessage());
        }
    }

    @NotNull
    private Properties read() {
        final Properties stored = new Properties();
        if (Files.isRegularFile(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                stored.load(in);
            }
            catch (IOException e) {
                LoggerFactory.getLogger("norterex.usageStats").warn("Could not read " + file + ": " + e.getMessage());
            }
        }
        return stored;
    }
}
