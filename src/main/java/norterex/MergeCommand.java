/*
 * Builds and runs git merge variants: a configurable merge whose flags come from four booleans, a
 * fast-forward-only merge, abort and a subtree merge. The two branch merges create a
 * PostCommandAction before git runs and run it afterwards with CommandResult.OK. Output goes to a
 * MergeErrorHandler, which reports exit code 1 as conflicts. The configurable merge accepts exit
 * 1, and the fast-forward and subtree merges accept 128. A static flag read from
 * ShortCommitMessageProperty decides whether a short default message is supplied.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergeCommand
        extends PathspecCommand {
    /**
     * Read once when MergeCommand is initialised into a primitive static final, so the value stays
     * fixed for the rest of the run.
     */
    private static final boolean shortCommitMessage =
            new @QPropDescB(key = "core.merge.shortCommitMessage",
                    def = false,
                    desc = "When merging, Git's verbose default messages are used. If you prefer shorter, " +
                            "easier readable messages (as default until NorteRex 5), set this value to `true`.")
            ShortCommitMessageProperty().getValue();
    private final RepoConfig refs;
    private final SvnRepositoryProvider repositoryProvider;
    @NotNull
    private final TempFileFactory processFactory;

    public MergeCommand(@NotNull RepoKey repoKey, @NotNull ProcessRunner2 processRunner, @NotNull RepoConfig refs, @NotNull SvnRepositoryProvider repositoryProvider, @NotNull TempFileFactory processFactory) {
        super(repoKey, processRunner);

        this.refs = refs;
        this.repositoryProvider = repositoryProvider;
        this.processFactory = processFactory;
    }

    public void merge(@NotNull Branch ref, boolean cancelCommitOnFail, boolean addForAllFiles, boolean multipleRefs, boolean addAndFinish, @Nullable String mergeMessage, @NotNull ProgressMonitor3 progressMonitor)
            throws GitException2 {
        merge(ref, cancelCommitOnFail, addForAllFiles, multipleRefs, addAndFinish, mergeMessage, null, progressMonitor);
    }

    public void merge(@NotNull Branch ref, boolean cancelCommitOnFail, boolean addForAllFiles, boolean multipleRefs, boolean addAndFinish, @Nullable String mergeMessage, @Nullable String strategyName, @NotNull ProgressMonitor3 progressMonitor) throws GitException2 {
        // Because one of these three must hold, --no-ff and --ff-only are never both added: having
        // neither addForAllFiles nor multipleRefs would require addAndFinish, which takes the
        // squash branch.
        Check.check(multipleRefs || addForAllFiles || addAndFinish);
        // A squash that also commits, meaning addAndFinish with cancelCommitOnFail, requires an
        // explicit message.
        Check.check(!addAndFinish || !cancelCommitOnFail || mergeMessage != null);
        // Example: addForAllFiles true, multipleRefs false and cancelCommitOnFail false give
        // --no-commit --ff --ff-only, followed by the merge source.
        ArrayList list = new ArrayList();
        if (addAndFinish) {
            list.add("--squash");
            list.add("--ff");
            if (cancelCommitOnFail) {
                list.add("--commit");
            }
        } else {
            if (!cancelCommitOnFail) {
                list.add("--no-commit");
            }
            if (!addForAllFiles) {
                list.add("--no-ff");
            } else {
                list.add("--ff");
            }
            if (!multipleRefs) {
                list.add("--ff-only");
            }
        }
        if (strategyName != null) {
            list.add("-s");
            list.add(strategyName);
        }
        if (mergeMessage != null) {
            list.add("-m");
            if (Platform.isWindows()) {
                // Only on Windows, each double quote is backslash-escaped, so the message a"b is
                // passed as a\"b.
                mergeMessage = mergeMessage.replace("\"", "\\\"");
            }
            list.add(mergeMessage);
        } else if (multipleRefs && ref instanceof BranchName && shortCommitMessage) {
            BranchName branchName = (BranchName) ref;
            list.add("-m");
            list.add("Merge branch '" + branchName.getName() + "'");
        }
        // The merge source always comes last, after all options.
        list.add(this.getMergeSource(ref));
        // Created before git runs. It still runs after a conflicted merge with exit 1, but not
        // when execute throws.
        PostCommandAction postCommandAction = PostCommandAction.create(this.getContext2(), this.refs, this.repositoryProvider.getSvnRepository(), this.getContext(), this.processFactory);
        GitMessageHandler handler = this.newMergeHandler(progressMonitor);
        // execute reports to this outer handler, built with true as its third argument; the inner
        // handler is kept so its last error line can be inspected.
        GitMessageHandler gitMessageHandler = new GitMessageHandler(handler, null, true);
        // Exit 1 is accepted besides 0, so a conflicted merge returns here instead of throwing.
        int n = this.execute("merge", list, gitMessageHandler, true, null, new int[]{1}, null);
        // Only 0 or 1 can reach here, since checkExitCode throws for any other code. An exit 1
        // whose last error line ends in "aborting", in any case, is still turned into an
        // exception.
        if (n != 0) {
            String string = handler.getLastErrorLine();
            if (string != null && string.toLowerCase().endsWith("aborting")) {
                throw gitMessageHandler.createException("Merge", n);
            }
        }
        if (n == 1) {
            // A conflicted merge tells the monitor it is done before the post action runs.
            progressMonitor.onDone();
        }
        postCommandAction.run(progressMonitor, CommandResult.OK);
    }

    public void mergeFastForwardOnly(@NotNull Branch ref, @NotNull ProgressMonitor3 progressMonitor) throws GitException2 {
        ArrayList list = new ArrayList();
        list.add("--ff");
        list.add("--ff-only");
        list.add(ref.getName());
        PostCommandAction postCommandAction = PostCommandAction.create(this.getContext2(), this.refs, this.repositoryProvider.getSvnRepository(), this.getContext(), this.processFactory);
        // Exit 128 is accepted besides 0, so such a failure does not throw and the post action
        // still runs. The ref's getName is used rather than getMergeSource.
        this.execute("merge", list, this.newMergeHandler(progressMonitor), true, null, new int[]{128}, null);
        postCommandAction.run(progressMonitor, CommandResult.OK);
    }

    public void abortMerge(ProgressMonitor3 progressMonitor) throws GitException2 {
        ArrayList list = new ArrayList();
        list.add("--abort");
        // Uses the monitor-only overload, so any non-zero exit throws.
        this.execute("merge", list, progressMonitor);
    }

    public void mergeSubtree(@NotNull Branch ref, @NotNull ProgressMonitor3 progressMonitor) throws GitException2 {
        ArrayList list = new ArrayList();
        list.add("-s");
        list.add("subtree");
        list.add(ref.getName());
        // Like the fast-forward merge it accepts exit 128, but it builds no PostCommandAction.
        this.execute("merge", list, this.newMergeHandler(progressMonitor), true, null, new int[]{128}, null);
    }

    // Uses the short name only if it identifies exactly one ref.
    private String getMergeSource(Branch branch) {
        // For a BranchName, BranchListing.collectRefs fills three lists from the config files, and
        // exact name matches are counted across all of them. A total of exactly one returns the
        // name at once; any other total, and any other kind of ref, falls through to
        // branch.getName().
        if (branch instanceof BranchName) {
            String string = ((BranchName) branch).getName();
            ArrayList<BranchEntry> arrayList = new ArrayList<>();
            ArrayList<BranchEntry> arrayList2 = new ArrayList<>();
            ArrayList<BranchEntry> arrayList3 = new ArrayList<>();
            BranchListing.collectRefs(arrayList, arrayList2, arrayList3, this.refs.getConfigFiles());
            if (this.countRefs(string, arrayList) + this.countRefs(string, arrayList2) + this.countRefs(string, arrayList3) == 1) {
                return string;
            }
        }
        return branch.getName();
    }

    private int countRefs(String string, List list) {
        int n = 0;
        // The raw list is cast to BranchEntry, and Objects.equals tolerates a null ref name.
        for (BranchEntry refInfo : (List<BranchEntry>) list) {
            if (!Objects.equals(refInfo.getRef().getName(), string)) continue;
            ++n;
        }
        return n;
    }

    private GitMessageHandler newMergeHandler(ProgressMonitor3 monitor) {
        // No progress-line tracker is attached to merge output.
        return new MergeErrorHandler(this, monitor, null);
    }
}
