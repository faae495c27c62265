/*
 * Exercises Pull, Push, Fetch and Commit & Push end to end against repositories from SyncTestBase,
 * starting each action from the window's registry or its toolbar. Dialogs are answered ahead of
 * time. Results are checked by polling git in repo, origin and the other clone through waitFor,
 * since the actions finish asynchronously. selectInList and select set the selections the actions
 * are judged on, and read captures a dialog before pressing its button.
 */
package norterex;

import static norterex.GitTestRepos.git;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;

import org.junit.jupiter.api.Test;

// Pull, Push and Commit & Push as the Remote menu and the toolbar run them (the window's registry), their dialogs answered by timers
class PullPushJobsTest extends SyncTestBase {
    /**
     * Polls until the action, refreshed by update, reports itself enabled, so start is only called
     * on an enabled action.
     */
    void run(ActionId id) throws Exception {
        final FactoryAction action = (FactoryAction) window.getActions().getAction(id);
        waitFor(() -> {
            action.update();
            return action.isEnabled();
        });
        action.start();
    }

    @Test
    void firstPullAsksAndStoresThenPullOfTheMovedSubmoduleUpdatesIt() throws Exception {
        final String theirs = remoteCommit("theirs");
        commit("mine");
        // The first pull asks how to pull; "Configure" stores rebase, so the local commit lands on
        // top of theirs, which HEAD~ then equals.
        answer("Configure");
        run(ActionIds.PULL);
        waitFor(() -> git(repo, "rev-parse", "HEAD~").equals(theirs));
        assertEquals("true", git(repo, "config", "--local", "pull.rebase"));

        final Path sub = GitTestRepos.repository(tmp.resolve("sub"));
        // git refuses the file transport for submodules unless protocol.file.allow is always,
        // hence the -c on each submodule command and the config set in s below.
        git(repo, "-c", "protocol.file.allow=always", "submodule", "-q", "add", "file://" + sub, "s");
        git(repo, "commit", "-qm", "add s");
        git(repo, "push", "-q", "origin", "main");
        git(other, "pull", "-q");
        git(other, "-c", "protocol.file.allow=always", "submodule", "-q", "update", "--init");
        // The other clone moves s to a new commit of sub and pushes that bump, so repo's next pull
        // changes the commit recorded for s.
        git(sub, "commit", "-q", "--allow-empty", "-m", "second");
        git(other.resolve("s"), "pull", "-q", "origin", "main");
        git(other, "commit", "-qam", "bump s");
        git(other, "push", "-q", "origin", "main");
        git(repo.resolve("s"), "config", "protocol.file.allow", "always");
        run(ActionIds.PULL);
        // "M s" means the superproject records a commit of s that its checkout does not have yet.
        // The third pull, with s selected in the Files view, brings s to sub's HEAD.
        waitFor(() -> git(repo, "--no-optional-locks", "status", "--porcelain").equals("M s"));
        window.openRepository(repo); // the Files view scans the pulled state
        answer("Pull");
        waitFor(() -> select("s"));
        run(ActionIds.PULL);
        waitFor(() -> git(repo.resolve("s"), "rev-parse", "HEAD").equals(git(sub, "rev-parse", "HEAD")));
    }

    @Test
    void pullOffersToDropAStaleFetchRefspec() throws Exception {
        // Adds a fetch refspec for a branch origin does not have; "Remove" drops it and "Close"
        // follows, leaving only the default refspec.
        git(repo, "config", "--add", "remote.origin.fetch", "+refs/heads/gone:refs/remotes/origin/gone");
        git(repo, "config", "pull.rebase", "false");
        final String theirs = remoteCommit("theirs");
        answer("Remove", "Close");
        run(ActionIds.PULL);
        waitFor(() -> git(repo, "config", "--get-all", "remote.origin.fetch").equals("+refs/heads/*:refs/remotes/origin/*"));
        // Waits until only one shell is left before pulling again, and that pull brings HEAD to
        // theirs.
        waitFor(() -> display.getShells().length == 1);
        run(ActionIds.PULL);
        waitFor(() -> git(repo, "rev-parse", "HEAD").equals(theirs));
    }

    @Test
    void pushSendsTagsAndForcesWithLeaseAsThePreferencesSay() throws Exception {
        final CommandSettings preferences = new CommandSettings(new SettingsStore(window.getViewSettings()));
        preferences.setPushTags(true);
        preferences.getPushSettings().setAllowForcedPush(true);
        try {
            commit("mine");
            git(repo, "tag", "v1");
            run(ActionIds.PUSH);
            // With push tags on, v1 reaches origin along with main.
            waitFor(() -> git(origin, "tag").equals("v1") && git(origin, "rev-parse", "main").equals(git(repo, "rev-parse", "HEAD")));
            // Amending a pushed commit makes main diverge from origin, so this push is answered
            // with "Force Push".
            git(repo, "commit", "-q", "--amend", "--allow-empty", "-m", "amended");
            final String amended = git(repo, "rev-parse", "HEAD");
            final GitFlowContext snapshot = ((SelectionModel) window.getContext()).getContext(false);
            assertNotNull(new PushUpToFactory(window).create(new LogCommitContext(new RepoKey(repo), snapshot, List.of(new CommitId(amended)), List.of(), null)));
            answer("Force Push");
            run(ActionIds.PUSH);
            waitFor(() -> git(origin, "rev-parse", "main").equals(amended));
            remoteCommit("unseen"); // "Overwrite remote changes": commits never fetched
            commit("over");
            final Shell main = window.getUiContext().getShell(); // any other dialog is closed after a while: the test fails instead of waiting in it
            display.timerExec(30000, () -> Arrays.stream(display.getShells()).filter(s -> !main.isDisposed() && s.getParent() == main).forEach(Shell::close));
            answer("Overwrite remote changes", "Push");
            run(ActionIds.PUSH);
            waitFor(() -> git(origin, "log", "-1", "--format=%s", "main").equals("over"));
            git(repo, "checkout", "-q", "-b", "side"); // a merge of an unpushed commit of "side": it goes along after the question
            git(repo, "push", "-q", "-u", "origin", "side");
            commit("side two");
            git(repo, "checkout", "-q", "main");
            git(repo, "merge", "-q", "--no-ff", "-m", "merge side", "side");
            answer("Push");
            run(ActionIds.PUSH);
            // rev-parse prints both ids, one per line, so this compares main and side at once.
            waitFor(() -> git(origin, "rev-parse", "main", "side").equals(git(repo, "rev-parse", "main", "side")));
        } finally {
            // Turned off again even when the test fails, so later tests do not inherit these
            // preferences.
            preferences.setPushTags(false);
            preferences.getPushSettings().setAllowForcedPush(false);
        }
    }

    @Test
    void fetchFetchesEachRepositorySelectedInTheListOrSaysItIsInapplicable() throws Exception {
        final Path third = tmp.resolve("third"), none = GitTestRepos.repository(tmp.resolve("none"));
        git(tmp, "clone", "-q", "file://" + origin, third.toString());
        final String theirs = remoteCommit("theirs");
        window.openRepository(none);
        window.openRepository(third);
        window.openRepository(repo);
        assertEquals(List.of(repo), window.getSelectedRepositories()); // the opened repository's row
        // Selecting both clones makes Fetch update origin/main in each; selecting only none
        // instead gives the "Operation Inapplicable" dialog.
        selectInList(repo, third);
        run(ActionIds.FETCH);
        waitFor(() -> git(repo, "rev-parse", "origin/main").equals(theirs) && git(third, "rev-parse", "origin/main").equals(theirs));
        selectInList(none);
        final List<String> said = read("Operation Inapplicable", Shell::getText, "OK");
        run(ActionIds.FETCH);
        waitFor(() -> !said.isEmpty());
        // Pull is judged on the repositories selected in the list, not on the window's (none has no remote); the toolbar's
        // Pull takes the selection of its click, not the one a menu last showed it for (G7.1)
        window.openRepository(none);
        final FactoryAction pull = (FactoryAction) window.getActions().getAction(ActionIds.PULL);
        pull.update();
        assertFalse(pull.isEnabled());
        selectInList(repo, third);
        git(repo, "config", "pull.rebase", "false");
        git(third, "config", "pull.rebase", "false");
        final String next = remoteCommit("next");
        Arrays.stream(ActionRegistryTest.find(window.getUiContext().getShell(), ToolBar.class, t -> t.getItemCount() > 0).getItems())
              .filter(i -> i.getText().equals("Pull")).findFirst().orElseThrow().notifyListeners(SWT.Selection, new Event());
        waitFor(() -> git(repo, "rev-parse", "HEAD").equals(next) && git(third, "rev-parse", "HEAD").equals(next));
    }

    /**
     * Sets the list's selection to the rows whose Repository data has one of the given paths; all
     * other rows end up unselected.
     */
    void selectInList(Path... paths) {
        final Table list = ActionRegistryTest.find(window.getUiContext().getShell(), Table.class);
        list.setSelection(Arrays.stream(list.getItems()).filter(i -> List.of(paths).contains(Path.of(((Repository) i.getData()).getPath()))).toArray(TableItem[]::new));
    }

    @Test
    void commitAndPushPushesTheNewCommit() throws Exception {
        Files.writeString(repo.resolve("a.txt"), "changed\n");
        Files.writeString(tmp.resolve("message"), "pushed along\n");
        git(repo, "config", "commit.template", tmp.resolve("message").toString());
        answer("Commit  Push"); // "Commit && Push" without its ampersands
        run(ActionIds.COMMIT);
        waitFor(() -> git(origin, "log", "-1", "--format=%s", "main").equals("pushed along"));
        git(repo, "config", "--unset", "commit.template");
        Files.writeString(repo.resolve("a.txt"), "again\n");
        // With the template unset, the next Commit dialog's text is read and then cancelled; it
        // must be empty rather than the pushed message.
        final List<String> message = read("Commit", s -> ActionRegistryTest.find(s, Text.class).getText(), "Cancel");
        run(ActionIds.COMMIT);
        waitFor(() -> !message.isEmpty());
        assertEquals("", message.get(0), "the next Commit starts without the pushed message");
    }

    // once a dialog of that title opens: what read gives of it, before the button closes it
    List<String> read(String title, Function<Shell, String> read, String button) {
        // The list is filled later on the UI thread, so callers poll it until it is not empty.
        final List<String> seen = new ArrayList<>();
        display.timerExec(300, new Runnable() {
            public void run() {
                // Only shells with a parent are matched, so a dialog of that title is found while
                // the top-level window is skipped.
                Arrays.stream(display.getShells()).filter(s -> s.getParent() != null && s.getText().equals(title)).forEach(s -> {
                    seen.add(read.apply(s));
                    press(s, new ArrayDeque<>(List.of(button)));
                });
                // Rechecks every 300 ms until a dialog has been seen; a negative delay makes SWT
                // drop the runnable, which ends the polling.
                display.timerExec(seen.isEmpty() ? 300 : -1, this);
            }
        });
        return seen;
    }

    /**
     * Returns whether the Files view has exactly one selected file, so waitFor can repeat the show
     * until the view has loaded the path.
     */
    boolean select(String path) { // in the Files view, as Navigate shows a bookmarked file
        window.show(new Selection(null, null, SelectionMode.SET, new BookmarkService.Bookmark(path, repo, false, path), new RepoKey(repo)), false, null);
        return ((SelectionModel) window.getContext()).getSelectedFiles().size() == 1;
    }
}
