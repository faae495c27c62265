/*
 * Holds a stash registry, a set of ids and repository options for a tree. create collects the ids
 * from the config's source files. When the config has a working tree whose repository opens as
 * valid and bare, create also adds the config's head commit. The options are taken from the
 * config. EMPTY pairs an empty registry and an empty id set with default options.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TreeSelection {
    
    public static final TreeSelection EMPTY = new TreeSelection(StashRegistry.EMPTY, Collections.emptySet(), RepoOptions.DEFAULT);

    private final StashRegistry root;

    private final Set ids;

    private final RepoOptions filter;

    public static TreeSelection create(@NotNull StashRegistry stashes, @NotNull RepoConfig config, @NotNull RenameSupport renameSupport) throws GitException2 {
        Set ids = collectIds(config, renameSupport);
        RepoOptions options = config.getOptions();

        return new TreeSelection(stashes, ids, options);
    }

    private TreeSelection(StashRegistry root, Set ids, @Nullable RepoOptions filter) {
        this.root = root;
        this.ids = ids;
        this.filter = filter;
    }

    public StashRegistry getRoot() {
        return this.root;
    }

    public Set getIds() {
        // Callers get a read-only view, so they cannot change the set collected at creation.
        return Collections.unmodifiableSet(this.ids);
    }

    private static Set collectIds(@NotNull RepoConfig config, @NotNull RenameSupport renameSupport) throws GitException2 {
        Set ids = ConfigFiles.collectFiles(config.getSource());
        if (config.hasWorkingTree()) {
            try {
                Repository2 repo = RepoOpener.open(config.getSource(), OpenMode.DEFAULT, new SvnRenameSupport(renameSupport));
                if (repo.isValid() && repo.isBare()) {
                    ids.add(config.getHeadCommit());
                }
            } catch (VcsException ex) {
                // A VcsException from opening the repository is converted into the declared
                // GitException2.
                throw GitExceptions.convert(ex);
            }
        }
        return ids;
    }
}
