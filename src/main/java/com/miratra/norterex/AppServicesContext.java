/*
 * Builds, from the program-wide settings and task runner, the services that work outside any
 * repository window, and hands them out through the AppContext methods. The constructor wires
 * everything once: a settings store and service hub over the shared settings, a git environment
 * creator backed by a process runner and a repository pool, and an opener for repository windows.
 * Eight getters return objects fixed in the constructor. getRepos, getUi and getTasks build small
 * lambdas on each call.
 */
package com.miratra.norterex;

import java.nio.file.Path;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

import norterex.AppWindows;
import norterex.EventBus;
import norterex.GitEnvironmentCreator;
import norterex.GitExecutableSettings;
import norterex.GitProcessRunner;
import norterex.HgContext;
import norterex.PathLogRunner;
import norterex.ImageLoader;
import norterex.ProviderSettings;
import norterex.RepositoryConfig;
import norterex.RepositoryModel;
import norterex.RepositoryPool;
import norterex.Settings;
import norterex.SettingsStore;
import norterex.TaskQueue;
import norterex.TaskRunner;
import norterex.UiContext;

// the application's services for the tasks and pages started outside a repository window, built from AppController's
public final class AppServicesContext implements AppContext {

    private final GitContext git;
    private final RepoOpener repoOpener;
    private final HgContext hg = new HgContext() {
    };
    /**
     * Created with the field initializers, before the constructor body runs. The service hub
     * therefore receives this same model, and getRepoModel and the hub share one instance.
     */
    private final RepositoryModel repoModel = new RepositoryModel();
    private final ServiceHub services;
    private final SettingsStore settings;
    private final GitExecutableSettings executable;
    private final RepoRunner repoRunner;
    private final UiContext windowContext;

    public AppServicesContext(@NotNull norterex.AppContext app, @NotNull CoreServices core, @NotNull TaskRunner taskRunner,
                              @NotNull UiContext windowContext) {
        settings = new SettingsStore(core.getSettings());
        services = new ServiceHub(new EventBus(), new ProviderSettings(core.getSettings()), repoModel);
        this.windowContext = windowContext;
        executable = new GitExecutableSettings(core.getSettings());
        final GitEnvironmentCreator environments = new GitEnvironmentCreator(new GitProcessRunner(executable.getGitExecutable(), taskRunner),
                                                                             new RepositoryPool(executable::getGitExecutable, RepositoryConfig.DEFAULT));
        // the pool makes the caller wait for the repository's lock; a reader may share the environment, a writer gets its own
        final GitContext.RefReader reader = (repo, timeoutMillis, write, ui) -> environments.createEnvironment(repo, 0, !write,
                                                                                                               ui != null ? ui : windowContext);
        // The reader above passes 0 instead of timeoutMillis, passes the inverse of write as the
        // third argument, and falls back to the window context when ui is null. getGit returns
        // this one GitContext on every call.
        git = () -> reader;
        // Each open builds a fresh AppWindows over the application context given to the
        // constructor, not over this object.
        repoOpener = path -> new AppWindows(app, windowContext).open(path);
        repoRunner = new PathLogRunner();
    }

    @Override
    @NotNull
    public Repos getRepos() {
        // Returns a new nested supplier chain on each call. The innermost step calls
        // getGitExecutable only when it is invoked, not when getRepos runs.
        return () -> () -> executable::getGitExecutable;
    }

    @Override
    @NotNull
    public RepoRunner getRepoRunner() {
        return repoRunner;
    }

    @Override
    @NotNull
    public UiContext getProgress() {
        return windowContext;
    }

    @Override
    @NotNull
    public GitContext getGit() {
        return git;
    }

    @Override
    @NotNull
    public RepoOpener getRepoOpener() {
        return repoOpener;
    }

    @Override
    @NotNull
    public HgContext getHg() {
        return hg;
    }

    @Override
    @NotNull
    public ServiceHub getServices() {
        return services;
    }

    // the windows keep their layout with the other settings
    @Override
    @NotNull
    public Ui getUi() {
        return () -> () -> settings;
    }

    @Override
    @NotNull
    public Path getWorkspace() {
        return Settings.getSettingsDirectory();
    }

    @Override
    @NotNull
    public SettingsStore getSettings() {
        return settings;
    }

    @Override
    @NotNull
    public RepositoryModel getRepoModel() {
        return repoModel;
    }

    // the actions a page adds are brought up to date (enabled state, buttons) on the UI thread
    @Override
    @NotNull
    public Supplier<TaskQueue> getTasks() {
        // The queue keeps no list of its own: each action handed to it goes straight to
        // ImageLoader.runLater, with its updateState as the deferred step. Every get on the
        // supplier returns a new queue of this kind.
        return () -> action -> ImageLoader.runLater(action::updateState);
    }
}
