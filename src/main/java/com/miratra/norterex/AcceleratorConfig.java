/*
 * Loads the keyboard accelerators from accelerators.yml in the given directory. The constructor
 * merges every listed legacy section into one global AcceleratorMap and strips those sections from
 * the root node. It also makes sure a completion key stroke is stored, writing the default when
 * none is found. If either step changed the root, the file is saved once. After that, the global
 * map's change callback saves on every change, and a failed save is logged instead of thrown.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

import norterex.AcceleratorMap;
import norterex.ActionId;
import norterex.ConfigList;
import norterex.ConfigNode;
import norterex.ConfigSource;
import norterex.DefaultKeyStrokes;
import norterex.KeyStroke;
import norterex.LoggerFactory;
import norterex.YamlConfigFile;

public final class AcceleratorConfig extends YamlConfigFile {

	private final AcceleratorMap globalAccelerators;
    private final KeyStroke completionKeyStroke;
    /**
     * Set by loadAccelerators and by the default completion key; read only once, in the
     * constructor, to decide on the initial save.
     */
    private boolean changed;

	@NotNull
	public static AcceleratorConfig create(@NotNull Path path, @NotNull ConfigSource userConfigs, @NotNull Set<String> keepConfigs) {
        // The argument is a directory; the file name is fixed here.
        return new AcceleratorConfig(path.resolve("accelerators.yml"), userConfigs, keepConfigs);
    }

    private AcceleratorConfig(@NotNull Path path, ConfigSource userConfigs, @NotNull Set<String> keepConfigs) {
        super(path, userConfigs, keepConfigs);
        // The map is built before the sections are read, so that loadAccelerators can addAll into
        // it.
        globalAccelerators = new AcceleratorMap("global", root);

        // The names are tried in turn and any section that is absent returns at once. Every
        // present section, even an empty one, marks the file as changed.
        loadAccelerators("gitAnnotate", root);
        loadAccelerators("annotateGit", root);
        loadAccelerators("hgAnnotate", root);
        loadAccelerators("annotateHg", root);
        loadAccelerators("compareAccelerators", root);
        loadAccelerators("compare", root);
        loadAccelerators("conflictSolverAccelerators", root);
        loadAccelerators("conflictSolver", root);
        loadAccelerators("deepGitAccelerators", root);
        loadAccelerators("deepGit", root);
        loadAccelerators("fileEditor", root);
        loadAccelerators("indexEditorAccelerators", root);
        loadAccelerators("indexEditor", root);
        loadAccelerators("logAccelerators", root);
        loadAccelerators("logGit", root);
        loadAccelerators("hgLog", root);
        loadAccelerators("logHg", root);
        loadAccelerators("project", root);
        loadAccelerators("workingTree", root);

        // A missing entry yields null, so the default is written into root and flagged for saving.
        KeyStroke keyStroke = KeyStroke.read("completionKeyStroke", root);
        if (keyStroke == null) {
            keyStroke = DefaultKeyStrokes.COMPLETION;
            KeyStroke.write("completionKeyStroke", keyStroke, root);
            changed = true;
        }
        completionKeyStroke = keyStroke;
        // the migrated file is written once all old sections are gone; later changes to the keys are saved as they come
        if (changed) {
            saveQuietly();
        }
        // The callback is attached only after migration. The addAll calls made while loading
        // therefore trigger no saves, and the single save above covers them.
        globalAccelerators.setOnChange(this::saveQuietly);
    }

    /**
     * Any IOException is logged as a warning with the file path. Neither the constructor nor the
     * change callback ever sees a save failure.
     */
    private void saveQuietly() {
        try {
            save();
        }
        catch (IOException e) {
            LoggerFactory.getLogger("norterex.accelerators").warn("could not save " + getPath(), e);
        }
    }

    @NotNull
    public AcceleratorMap getGlobalAccelerators() {
        return globalAccelerators;
    }

    // the actions a key can be given to: those known so far
    @NotNull
    public Collection<ActionId> getDefinitions() {
        return ActionId.all();
    }

    // the keys the program binds itself: none, every key comes from this file
    @NotNull
    public Map<ActionId, KeyStroke> getDefaults() {
        return Collections.emptyMap();
    }

    // the user's keys (saved to this file when changed)
    @NotNull
    public AcceleratorMap getOverrides() {
        // Returns the same map as getGlobalAccelerators.
        return globalAccelerators;
    }

    @NotNull
    public KeyStroke getCompletionKeyStroke() {
        return completionKeyStroke;
    }

    // moves the accelerators of the given section into the global ones
    private void loadAccelerators(String key, ConfigNode userConfig) {
		// getList returns null when the section is absent, and nothing is changed then.
		ConfigList node = userConfig.getList(key);
		if (node == null) {
			return;
		}
		// LinkedHashMap keeps the file order. If one action appears twice in a section, the later
		// entry replaces the earlier.
		final Map<ActionId, KeyStroke> accelerators = new LinkedHashMap<ActionId, KeyStroke>();
		node.forEachEntry(new Consumer<ConfigNode>() {
			@Override
			public void accept(ConfigNode user) {
				// Entries without an action are skipped.
				String id = user.getString("action", null);
				if (id == null) {
					return;
				}
				// The key stroke may be null if the entry has none, and it is stored as such.
				KeyStroke keyStroke = KeyStroke.read("keyStroke", user);
                accelerators.put(ActionId.of(id), keyStroke);
			}
		});
		if (accelerators.size() > 0) {
            globalAccelerators.addAll(accelerators);
		}
		// The section is removed even when it held no usable entries, so the saved file no longer
		// contains it.
		userConfig.remove(key);
		changed = true;
	}
}
