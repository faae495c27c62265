/*
 * Tests the hints offered at start-up: StartupChecks hints about background fetch, git's
 * gc.autoDetach, svn-remote entries and credentials for a hosting account, and GitChecks hints
 * that switch an old git to a bundled one. Each test keeps settings in a temporary properties file
 * and runs real git commands, whose global config is the file named by GIT_CONFIG_GLOBAL. Hints
 * are collected again after each link click to see whether they are still offered or due, and
 * stored choices are read back through fresh settings objects built on the same file.
 */
package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import norterex.CommandSettings;
import norterex.ConfirmActionPair;
import norterex.GitExecutableSettings;
import norterex.HintBase;
import norterex.HintState;
import norterex.NotificationCenter;
import norterex.ProviderState;
import norterex.RepoLocator;
import norterex.SettingsStore;
import norterex.TaskRunner;
import norterex.UiContext;
import norterex.ViewSettings;

class StartupTest {

    /**
     * Runs git in dir with stderr merged into stdout and returns the trimmed output, read fully
     * before waitFor so the process can't block on a full pipe; the exit code is not checked.
     */
    private static String git(Path dir, String... args) throws Exception {
        final List<String> line = new ArrayList<>(List.of("git"));
        line.addAll(List.of(args));
        final Process process = new ProcessBuilder(line).directory(dir.toFile()).redirectErrorStream(true).start();
        final String out = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return out;
    }

    /**
     * Keys the collected hints by id; toMap throws if two hints share an id.
     */
    private static Map<String, HintBase> hints(StartupChecks checks) {
        return checks.collectHints().stream().collect(Collectors.toMap(HintBase::getId, Function.identity()));
    }

    @Test
    void startupHintLinksEnableBackgroundFetchAndDisableBackgroundGc(@TempDir Path dir) throws Exception {
        final String global = System.getenv("GIT_CONFIG_GLOBAL");
        assertNotNull(global, "the build gives the tests a temporary GIT_CONFIG_GLOBAL");
        // Removing the global config starts the test with no gc or svn entries, so both first
        // hints are due.
        Files.deleteIfExists(Path.of(global));
        final Path file = dir.resolve("settings.properties");
        final ViewSettings settings = new ViewSettings(file);
        // One hosting account is configured so the credential hint can apply further down.
        settings.setInt("hosting.accounts", 1);
        settings.setString("hosting.account.0.provider", "GitHub");
        settings.setString("hosting.account.0.url", "https://api.github.com/");
        final StartupChecks checks = new StartupChecks(new HintState(settings), new NotificationCenter(new UiContext(null)),
                new CommandSettings(new SettingsStore(settings)), new TaskRunner(), new ProviderState(settings));
        final Map<String, HintBase> hints = hints(checks);
        // Only these two hints come first; the svn and credential hints need the config entries
        // added below.
        assertEquals(Set.of("backgroundFetch", "gcAutoDetach"), hints.keySet());
        hints.get("backgroundFetch").onLinkClicked("enable");
        hints.get("gcAutoDetach").onLinkClicked("disable");
        // The disable link wrote false into the global git config, and the enable link's setting
        // is read from a fresh settings object, so it was saved to the file.
        assertEquals("false", git(dir, "config", "--global", "gc.autoDetach"));
        assertTrue(new CommandSettings(new SettingsStore(new ViewSettings(file))).getRemoteChanges());
        // Once acted on, neither hint is collected again.
        assertTrue(hints(checks).isEmpty());
        // svn-remote entries in the user's config: an information hint, gone for good once dismissed
        git(dir, "config", "--global", "svn-remote.svn.url", "file:///svn");
        hints(checks).get("svnRemote").onLinkClicked("dismiss");
        assertFalse(hints(checks).get("svnRemote").isDue());
        // credentials configured in git for the GitHub account's server (it signs in by OAuth): remind later postpones the hint
        git(dir, "config", "--global", "credential.https://github.com.username", "ann");
        hints(checks).get("githubOAuth").onLinkClicked("remind-later");
        assertFalse(hints(checks).get("githubOAuth").isDue());
        // Removes the entries added here so they don't reach other tests using the same
        // GIT_CONFIG_GLOBAL.
        Files.deleteIfExists(Path.of(global));
    }

    @Test
    void gitHintsSwitchAnOutdatedOrOlderGitToTheBundledOne(@TempDir Path dir) throws Exception {
        // The bundled git is a symlink to the installed git found via --exec-path, so it reports
        // the installed version.
        final Path bundled = Files.createDirectories(dir.resolve("install/git/bin")).resolve("git");
        Files.createSymbolicLink(bundled, Path.of(git(dir, "--exec-path"), "git"));
        // found pairs the bundled path with its version, found.second being compared with the
        // chosen git's version below.
        final ConfirmActionPair<Path, String> found = GitChecks.findBundledGit(dir.resolve("install"));
        final Path file = dir.resolve("settings.properties");
        final ViewSettings settings = new ViewSettings(file);
        final GitExecutableSettings executable = new GitExecutableSettings(settings);
        final GitChecks checks = new GitChecks(new HintState(settings), executable, (page, ui) -> {
        });
        // The bundled git itself is not outdated, so no version hint is made for it.
        assertEquals(null, checks.checkVersion(RepoLocator.create(bundled), found));
        for (String version : List.of("2.1.0", "2.26.0")) {
            // Each fake git is a shell script that only prints its version line; 2.1.0 should give
            // the outdated hint and 2.26.0 the newer-bundled hint.
            final Path old = Files.writeString(dir.resolve("git-" + version), "#!/bin/sh\necho 'git version " + version + "'\n");
            assertTrue(old.toFile().setExecutable(true));
            executable.setGitExecutable(old);
            final HintBase outdated = checks.checkVersion(RepoLocator.create(old), found);
            final HintBase newer = checks.checkBundled(RepoLocator.create(old), found, settings);
            // For 2.1.0 checkBundled returns null and the outdated hint is used; for 2.26.0 the
            // bundled hint is.
            assertEquals(version.equals("2.1.0"), newer == null, "one hint for each");
            final HintBase hint = newer == null ? outdated : newer;
            // The link name is the hint id plus .useBundledGit; the click stores the bundled path,
            // read back from the file just after.
            hint.onLinkClicked(hint.getId() + ".useBundledGit");
            final Path chosen = new GitExecutableSettings(new ViewSettings(file)).getGitExecutable();
            assertEquals(bundled, chosen);
            assertEquals(found.second, RepoLocator.create(chosen).getGitVersion());
        }
    }
}
