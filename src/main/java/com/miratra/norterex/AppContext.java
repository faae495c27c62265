package com.miratra.norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import norterex.HgContext;
import norterex.RepositoryModel;
import norterex.SettingsStore;
import norterex.TaskQueue;
import org.jetbrains.annotations.NotNull;

// the application as the tasks started outside a repository window see it (log, blame, DeepGit, opening a repository)
public interface AppContext {

    // the Git side: access to Git repositories
    @NotNull
    GitContext getGit();

    // opens a repository in a window
    @NotNull
    RepoOpener getRepoOpener();

    // the Mercurial side
    @NotNull
    HgContext getHg();

    // what the windows share: event bus, provider settings, the repositories list
    @NotNull
    ServiceHub getServices();

    @NotNull
    Ui getUi();

    // the settings directory this instance runs on
    @NotNull
    Path getWorkspace();

    @NotNull
    SettingsStore getSettings();

    // the repositories list with its groups
    @NotNull
    RepositoryModel getRepoModel();

    // the task queue of the active window
    @NotNull
    Supplier<TaskQueue> getTasks();

    interface Ui {

        @NotNull
        Layout getLayout();
    }

    // where the windows keep their layout (bounds, toolbar)
    interface Layout {

        @NotNull
        SettingsStore getSettingsStore();
    }

    interface RepoOpener {

        void open(@NotNull Path path);
    }
}
