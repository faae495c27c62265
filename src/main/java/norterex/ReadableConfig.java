/*
 * Wraps a JGit Config and passes each read and write straight to it, keeping only that Config as
 * state, in a protected field subclasses can reach. Besides reads it offers setters, unset and
 * section removal, which change the wrapped Config in memory; nothing here saves them to a file.
 */
package norterex;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Git configuration values (JGit's {@link Config}): a file's values over those of its base files. */
public class ReadableConfig {

    protected final Config config;

    public ReadableConfig(@NotNull Config config) {
        this.config = config;
    }

    /** The configuration model a JGit section parser builds (e.g. {@code DiffConfig.KEY}). */
    @NotNull
    public <T> T get(@NotNull Config.SectionParser<T> parser) {
        return config.get(parser);
    }

    @Nullable
    public String getString(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        // Returns null when the value is unset, as JGit's getString does.
        return config.getString(section, subsection, name);
    }

    @NotNull
    public String[] getValues(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        // Gives every value of a multi-valued key in file order, and an empty array when none is
        // set.
        return config.getStringList(section, subsection, name);
    }

    public boolean getBoolean(@NotNull String section, @Nullable String subsection, @NotNull String name, boolean defaultValue) {
        // Returns defaultValue when the key is unset.
        return config.getBoolean(section, subsection, name, defaultValue);
    }

    /**
     * Reads a value directly in the section, with no subsection.
     */
    public boolean getBoolean(@NotNull String section, @NotNull String name, boolean defaultValue) {
        return config.getBoolean(section, name, defaultValue);
    }

    @NotNull
    public Set<String> getSections() {
        return config.getSections();
    }

    @NotNull
    public Set<String> getSubsections(@NotNull String section) {
        return config.getSubsections(section);
    }

    /** The value names of a section (subsection null) or of one of its subsections. */
    @NotNull
    public Set<String> getKeys(@NotNull String section, @Nullable String subsection) {
        return config.getNames(section, subsection);
    }

    /** The value names directly in a section, outside of its subsections. */
    @NotNull
    public Set<String> getEntries(@NotNull String section) {
        return config.getNames(section);
    }

    public void setString(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull String value) {
        config.setString(section, subsection, name, value);
    }

    public void setBoolean(@NotNull String section, @Nullable String subsection, @NotNull String name, boolean value) {
        config.setBoolean(section, subsection, name, value);
    }

    /**
     * Replaces all values of the key with the list, one entry per element.
     */
    public void set(@NotNull String section, @Nullable String subsection, @NotNull String name, @NotNull List values) {
        config.setStringList(section, subsection, name, values);
    }

    public void unset(@NotNull String section, @Nullable String subsection, @NotNull String name) {
        config.unset(section, subsection, name);
    }

    public void removeSection(@NotNull String section, @Nullable String subsection) {
        // Drops the whole section or subsection with every value in it.
        config.unsetSection(section, subsection);
    }

    @Override
    public String toString() {
        // Renders the configuration as git config file text.
        return config.toText();
    }
}
