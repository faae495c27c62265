package com.miratra.norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

// the application as the tasks started outside a repository window see it (log, blame, DeepGit, opening a repository)
public interface AppContext {

    // the Git side: access to Git repositories
    @NotNull
    GitContext getGit();

    // opens a repository in a window
    @NotNull
    RepoOpener getRepoOpener();

    interface RepoOpener {

        void open(@NotNull Path path);
    }
}
