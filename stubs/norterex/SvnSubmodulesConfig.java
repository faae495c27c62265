// Stands in for the svngitkit SVN submodules file (.gitsvnextmodules in the working tree root): read, rebuilt and saved.
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public final class SvnSubmodulesConfig {
    public static final String FILE_NAME = ".gitsvnextmodules";
    private static final String SECTION = "submodule";

    private final List<SvnSubmodule> entries = new ArrayList<>();

    public void add(@NotNull SvnSubmodule submodule) {
        entries.add(submodule);
    }

    @NotNull
    public List<SvnSubmodule> getEntries() {
        return entries;
    }

    /** The entries of the file in {@code rootDir}; none when there is no file. */
    @NotNull
    public static SvnSubmodulesConfig load(@NotNull File rootDir) throws GitConfigException {
        FileBasedConfig file = new FileBasedConfig(new File(rootDir, FILE_NAME), FS.DETECTED);
        try {
            file.load();
        } catch (IOException | ConfigInvalidException e) {
            throw new GitConfigException("Cannot read " + FILE_NAME + ": " + e.getMessage());
        }
        SvnSubmodulesConfig config = new SvnSubmodulesConfig();
        for (String name : file.getSubsections(SECTION)) {
            String url = file.getString(SECTION, name, "url");
            String root = file.getString(SECTION, name, "root");
            String branch = file.getString(SECTION, name, "branch");
            String ref = file.getString(SECTION, name, "ref");
            String path = file.getString(SECTION, name, "path");
            config.add(new SvnSubmodule(name, path != null ? path : name, url, url != null ? SvnUrl.parse(url) : null,
                    new SvnLayout(file.getStringList(SECTION, name, "fetch"), file.getStringList(SECTION, name, "branches"),
                            file.getStringList(SECTION, name, "tags"), true),
                    branch != null && ref != null ? new GitBranch(branch, ref) : null,
                    file.getLong(SECTION, name, "revision", -1),
                    root == null ? null : SvnTracking.create(SvnUrl.parse(root),
                            new TrackingOptions(file.getBoolean(SECTION, name, "followBranch", false)))));
        }
        return config;
    }

    /** Writes the entries to the file in {@code rootDir} and stages it in {@code repository}. */
    @SneakyThrows
    public void save(@NotNull File rootDir, @NotNull GitRepository repository) {
        FileBasedConfig file = new FileBasedConfig(new File(rootDir, FILE_NAME), FS.DETECTED);
        for (SvnSubmodule entry : entries) {
            file.setString(SECTION, entry.name, "path", entry.path);
            SvnUrl url = entry.getSvnUrl();
            if (url != null) {
                file.setString(SECTION, entry.name, "url", url.toString());
            }
            if (entry.layout != null) {
                entry.layout.write(file, SECTION, entry.name);
            }
            if (entry.branch != null) {
                file.setString(SECTION, entry.name, "branch", entry.branch.getSvnPath());
                file.setString(SECTION, entry.name, "ref", entry.branch.getRefName());
            }
            if (entry.revision >= 0) {
                file.setLong(SECTION, entry.name, "revision", entry.revision);
            }
            if (entry.tracking != null) {
                file.setString(SECTION, entry.name, "root", entry.tracking.getRoot().toString());
                file.setBoolean(SECTION, entry.name, "followBranch", entry.tracking.isFollowBranch());
            }
        }
        file.save();
        try (Git git = new Git(repository.getRepository())) {
            git.add().addFilepattern(FILE_NAME).call();
        }
    }
}
