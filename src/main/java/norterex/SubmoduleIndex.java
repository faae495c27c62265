/*
 * Reads the submodule sections of .gitmodules, from the working tree or from a given commit's
 * tree, into a list of GitSubmodule entries, and edits the working tree copy. load picks the
 * source, then pairs each section's path with two urls: the one the repository's own config holds
 * and the one .gitmodules declares. select rewrites the working tree file in place. Both reach the
 * file through the one location, selected, and wrap JGit IO and parse failures in GitException2.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.lib.BlobBasedConfig;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The submodules a repository's .gitmodules declares. */
public final class SubmoduleIndex {

    /** The .gitmodules file, which {@link #select} edits and which then is to be staged. */
    public static final Range selected = Range.of(".gitmodules");

    /**
     * Held as passed in, and getEntries hands out this same list, so changes made by callers show
     * in later lookups.
     */
    private final List<GitSubmodule> entries;

    private SubmoduleIndex(@NotNull List<GitSubmodule> entries) {
        this.entries = entries;
    }

    /** Reads .gitmodules of the working tree, or of {@code commit} when given; a missing file declares no submodules. */
    @NotNull
    public static SubmoduleIndex load(@NotNull Repository repository, @Nullable CommitId commit) throws GitException2 {
        // With a commit, .gitmodules is read from that commit's tree; otherwise from the working
        // tree.
        Config modules = commit != null ? readCommit(repository, commit) : readWorkingTree(repository);
        // The repository's own config supplies the url a submodule was given locally, beside the
        // url .gitmodules declares; either can be null.
        Config config = repository.getConfig();
        List<GitSubmodule> entries = new ArrayList<>();
        for (String name : modules.getSubsections("submodule")) {
            String path = modules.getString("submodule", name, "path");
            // A section without a path can't be placed in the tree, so it is left out of the
            // index.
            if (path != null) {
                entries.add(new GitSubmodule(name, Range.of(path), config.getString("submodule", name, "url"),
                                             modules.getString("submodule", name, "url")));
            }
        }
        return new SubmoduleIndex(entries);
    }

    /** Removes the section of the submodule at {@code path} from the working tree's .gitmodules (see {@link #selected}). */
    public static void select(@NotNull RepoConfig repository, @NotNull Range path) throws GitException2 {
        FileBasedConfig modules = readWorkingTree(repository.getRepository());
        boolean removed = false;
        // Every section whose path matches is removed, so duplicate declarations of one path all
        // go.
        for (String name : modules.getSubsections("submodule")) {
            String modulePath = modules.getString("submodule", name, "path");
            if (modulePath != null && Range.of(modulePath).equals(path)) {
                modules.unsetSection("submodule", name);
                removed = true;
            }
        }
        // Saving only after a removal leaves the file untouched when no section matched.
        if (!removed) {
            return;
        }
        try {
            modules.save();
        }
        catch (IOException e) {
            throw new GitException2(e);
        }
    }

    @NotNull
    public List<GitSubmodule> getEntries() {
        return entries;
    }

    /** The name (submodule.&lt;name&gt;) of the submodule at {@code path}, null when none is declared there. */
    @Nullable
    public String urlFor(@NotNull Range path) {
        // Linear scan in declaration order; when a path is declared twice, the first entry wins.
        for (GitSubmodule entry : entries) {
            if (entry.getPath().equals(path)) {
                return entry.getName();
            }
        }
        return null;
    }

    @NotNull
    private static FileBasedConfig readWorkingTree(@NotNull Repository repository) throws GitException2 {
        // The file is addressed as selected's path under the work tree root, using the
        // repository's file system abstraction.
        FileBasedConfig modules = new FileBasedConfig(new java.io.File(repository.getWorkTree(), selected.getPath()), repository.getFS());
        try {
            modules.load();
        }
        catch (IOException | ConfigInvalidException e) {
            throw new GitException2(e);
        }
        return modules;
    }

    @NotNull
    private static Config readCommit(@NotNull Repository repository, @NotNull CommitId commit) throws GitException2 {
        try {
            // ObjectId.fromString needs the full hex hash; BlobBasedConfig looks up .gitmodules in
            // that commit's tree.
            return new BlobBasedConfig(null, repository, ObjectId.fromString(commit.getHash()), selected.getPath());
        }
        catch (java.io.FileNotFoundException e) {
            // A commit without .gitmodules reads as an empty config, so load yields no entries.
            return new Config();
        }
        catch (IOException | ConfigInvalidException e) {
            throw new GitException2(e);
        }
    }
}
