/*
 * Works out, for each repository, the one remote an operation such as push should use.
 * resolveRemotes walks a set of repositories and collects every remote entry of each through
 * RemoteEntries.collectEntries. pickRemote then chooses one, using the head branch's configured
 * URL and the default and preferred flags. A repository without a unique choice aborts the whole
 * resolution, after an optional error message.
 */
package norterex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RemoteResolver {

    @Nullable
    public static Map resolveRemotes(@NotNull Set repositories, @Nullable String errorTitle, boolean push, @Nullable UiContext ui) {
        if (repositories == null){
            $$$reportNull$$$0(0);
        }

        Map result = new HashMap();

        for (GitFlowContext repository : (Set<GitFlowContext>) repositories) {
            RemoteEntry2 entry = resolveRepoRemote(repository, repository.getHeadBranch(), errorTitle, push, ui);
            if (entry == null) {
                return null;
            }

            result.put(repository,entry);
        }

        return result;
    }

    /**
     * @return {@link RemoteEntry2} if remote is uniquely determined; <code>null</code> otherwise.
     */
    @Nullable
    private static RemoteEntry2 resolveRepoRemote(@NotNull GitFlowContext repository, @Nullable BranchName localBranch,
                                                       @Nullable String errorTitle, boolean push, @Nullable UiContext ui) {
        if (repository == null){
            $$$reportNull$$$0(1);
        }

        RemoteEntry2 entry = resolveDefaultRemote(localBranch, repository.getRefs(), push);
        // The error is shown only when both a UI context and a title are given; the null result is
        // returned either way.
        if ((entry == null) && (ui != null) && (errorTitle != null)) {
            MessageBox.showError("sgRemotesNoRemoteDetected", errorTitle, "No remote detected.",
                "To perform the operation the repository configuration for " + PathUtils.toDisplayString(repository.getPath()) + " must " +
                "contain one uniquely determined remote.",
            false, ui);
        }

        return entry;
    }

    /**
     * @return {@link RemoteEntry2} if remote is uniquely determined; <code>null</code> otherwise.
     */
    @Nullable
    private static RemoteEntry2 resolveDefaultRemote(@Nullable BranchName localBranch, @NotNull RepoRefs refs, boolean push) {
        if (refs == null){
            $$$reportNull$$$0(2);
        }

        // The candidates include the additional remotes as well as the ref-info entries.
        return pickRemote(localBranch, refs, RemoteEntries.collectEntries(refs, true), push);
    }

    @Nullable
    public static RemoteEntry2 pickRemote(BranchName explicitBranchName, RepoRefs refs, List entries, boolean pushOnly) {
        RemoteEntry2 lastProject = null;
        RemoteEntry2 entryWithParent = null;
        boolean ambiguous = false;
        String remoteUrl = getRemoteUrl(explicitBranchName, refs, pushOnly);

        Iterator e;
        // entries with ref info: an exact URL match wins
        for (e = entries.iterator(); e.hasNext(); ) {
            RemoteEntry2 entry = (RemoteEntry2) e.next();
            UrlEntry urlEntry = entry.getUrlEntry();
            // Entries without ref info take no part in this pass, but the preferred check below
            // still includes them.
            if (!urlEntry.hasRefInfo()) {
                continue;
            }

            RefInfo refEntry = urlEntry.getRefInfo();
            // An exact match returns at once, so a match listed before a second default entry
            // avoids the exception below.
            if (Objects.equals(refEntry.getUrl(), remoteUrl)) {
                return entry;
            }

            if (refEntry.isDefault()) {
                if (lastProject != null) {
                    // Two default entries raise CommitNetException, unless an exact URL match came
                    // earlier in the list.
                    throw new CommitNetException();
                }
                lastProject = entry;

                continue;
            }

            // Once two non-default entries have been seen, the choice stays ambiguous for the rest
            // of the loop.
            if (ambiguous) {
                continue;
            }
            if (entryWithParent == null) {
                entryWithParent = entry;
            } else {
                entryWithParent = null;
                ambiguous = true;
            }
        }

        // a single preferred entry wins; several make the choice open
        RemoteEntry2 preferredEntry = null;
        for (e = entries.iterator(); e.hasNext(); ) {
            RemoteEntry2 entry = (RemoteEntry2) e.next();
            if (!entry.getUrlEntry().isPreferred()) {
                continue;
            }
            if (preferredEntry == null) {
                preferredEntry = entry;

                continue;
            }
            // A second preferred entry makes the result null, even when a default or a single
            // non-default entry exists.
            return null;
        }

        // best guess
        if (preferredEntry != null) {
            return preferredEntry;
        }
        if (lastProject != null) {
            return lastProject;
        }
        if (entryWithParent != null) {
            return entryWithParent;
        }

        return null;
    }

    /**
     * @param name nullable
     * @param refs not null
     *
     * @return remote URL or <code>null</code>
     */
    @Nullable
    private static String getRemoteUrl(BranchName name, @NotNull RepoRefs refs, boolean pushOnly) {
        if (refs == null){
            $$$reportNull$$$0(3);
        }

        RefEntry refEntry = refs.getEntry(name);
        // Only RefEntry3 entries carry push and fetch info; anything else yields null.
        if (!(refEntry instanceof RefEntry3)) {
            return null;
        }

        RefEntry3 ref = (RefEntry3)refEntry;
        RefInfo info = null;

        // For push, tries the branch's push info, then the repository's default push info, then
        // the fetch info. Otherwise only the fetch info is used.
        if (pushOnly) {
            info = ref.getPushRefInfo();
            if (info == null) {
                info = refs.getDefaultPushRefInfo();
            }
        }

        if (info == null) {
            info = ref.getFetchRefInfo();
        }

        if (info == null) {
            return null;
        }

        return info.getUrl();
    }

    /**
     * Always throws IllegalArgumentException. Codes 2 and 3 report the refs argument at position
     * 1, and other codes report position 0.
     */
    private static void $$$reportNull$$$0(int n) {
        Object[] objects = new Object[1];
        switch (n) {
            case 2:
            case 3:
                objects[0] = "1";
                break;
            default:
                objects[0] = "0";
        }

        String str = String.format("Argument %s for @NotNull parameter must not be null", objects);
        throw new IllegalArgumentException(str);
    }
}
