package com.miratra.norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import norterex.DiffOptions;
import norterex.HgContext;
import norterex.LogFilter;
import norterex.LogLoadMonitor;
import norterex.RefKeyPath;
import norterex.RepositoryModel;
import norterex.SettingsStore;
import norterex.TaskQueue;
import norterex.UiContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    // the repositories' settings (the git executable they run)
    @NotNull
    Repos getRepos();

    // opens the Log of a repository (or a path in it)
    @NotNull
    RepoRunner getRepoRunner();

    // where the progress and errors of these tasks show
    @NotNull
    UiContext getProgress();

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

    interface Repos {

        @NotNull
        RepoSettings getSettings();
    }

    interface RepoSettings {

        @NotNull
        Paths getPaths();
    }

    interface Paths {

        // the git executable chosen in the preferences; null: "git" from the PATH
        @Nullable
        Path getRoot();
    }

    interface RepoRunner {

        // loads the Log in the background and shows it; failures are told to the monitor
        void run(@NotNull RefKeyPath repo, @NotNull LogFilter filter, @NotNull LogLoadMonitor monitor, @NotNull DiffOptions options);
    }
}
