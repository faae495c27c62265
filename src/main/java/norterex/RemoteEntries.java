/*
 * Builds RemoteEntry2 lists from a repository's refs, and fills remote choosers with them and
 * preselects an entry. collectEntries turns each URL entry into a RemoteEntry2 that carries the
 * branch names of its refs. selectEntry sorts such a list by display name, hands it to the
 * chooser, then selects one entry by a fixed order of rules. createChooser supplies the
 * RemoteChooser that renders these entries.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public final class RemoteEntries {
    public static void selectEntry(@NotNull EntryChooser chooser, @NotNull GitFlowContext repository, @NotNull List entries) {
        if (chooser == null){
            $$$reportNull$$$0(0);
        }

        if (repository == null){
            $$$reportNull$$$0(1);
        }

        if (entries == null){
            $$$reportNull$$$0(2);
        }

        // Sorting by display name means the "first match" rules below pick the first match in that
        // order.
        List list = CollectionUtil.sorted(entries, (Comparator<RemoteEntry2>)((first, second) -> {
            return ComparisonUtil.compare(first.getDisplayName(), second.getDisplayName());
        }));

        chooser.setEntries(list);

        // First pass: the first entry in sorted order that either tracks the head branch or
        // resolves to the configured remote location wins. Both tests run for each entry, so an
        // earlier location match beats a later branch match.
        boolean found = false;
        RemoteConfig remoteConfig = repository.getRemoteConfig();

        for (RemoteEntry2 entry : (List<RemoteEntry2>) list) {
            if (entry.getRefs().contains(repository.getHeadBranch())) {
                chooser.select(entry);
                found = true;
                break;
            }
            // Skipped when there is no remote configuration. Objects.equals treats two nulls as
            // equal, so a null location matches entries that have no resolved remote.
            if (remoteConfig != null && Objects.equals(remoteConfig.getLocation(), entry.getResolvedRemote())) {
                chooser.select(entry);
                found = true;
                break;
            }
        }

        // Fallback: the first entry whose URL entry is a default RefInfo. If none qualifies, this
        // method selects nothing.
        if (!found) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                RemoteEntry2 entry = (RemoteEntry2) iterator.next();
                UrlEntry urlEntry = entry.getUrlEntry();
                if (urlEntry instanceof RefInfo && ((RefInfo) urlEntry).isDefault()) {
                    chooser.select(entry);
                    break;
                }
            }
        }
    }

    /** @return List&lt;{@link RemoteEntry2}&gt; */
    @NotNull
    public static List collectEntries(RepoRefs refs, boolean allVirtualRemotes) {
        List list = new ArrayList();
        // Ref-info entries come first, then the additional remotes when requested, and the result
        // keeps that order.
        list.addAll(buildEntries(refs.getRefInfos(), refs));
        if (allVirtualRemotes) {
            list.addAll(buildEntries(refs.getAdditionalRemotes(), refs));
        }
        if (list == null){
            $$$reportNull$$$0(3);
        }

        return list;
    }

    @NotNull
    public static EntryChooser createChooser(String title, @NotNull Composite parent) {
        if (parent == null){
            $$$reportNull$$$0(4);
        }

        return new RemoteChooser(title, parent);
    }

    /** Converts all entries of the remotes into {@link RemoteEntry2}s. */
    private static List buildEntries(List entries, RepoRefs refs) {
        List list = new ArrayList();

        // Each element must be a UrlEntry and yields exactly one RemoteEntry2, even when none of
        // its refs has a branch.
        for (Object o : entries) {
            UrlEntry urlEntry = (UrlEntry)o;
            Set branchNames = new RefNameSet();
            List item = new ArrayList();
            item.addAll(refs.getRefs(urlEntry.getRefInfo()));

            for (Object r : item) {
                RefEntry ref = (RefEntry)r;
                BranchName branch = ref.getBranch();
                // Refs without a branch contribute nothing to the set.
                if (branch != null) {
                    branchNames.add(branch);
                }
            }

            list.add(new RemoteEntry2(urlEntry, branchNames));
        }

        return list;
    }

    /**
     * Always throws. Code 3 means collectEntries returned null and raises IllegalStateException.
     * Other codes report a null argument by position: "1" for codes 1 and 4, "2" for code 2, and
     * "0" otherwise.
     */
    private static void $$$reportNull$$$0(int n) {
        String str;
        switch (n) {
            case 3:
                str = "@NotNull method must not return null";
                break;
            default:
                str = "Argument %s for @NotNull parameter must not be null";
        }

        Object[] objects;
        switch (n) {
            case 3:
                objects = new Object[0];
                break;
            default:
                objects = new Object[1];
        }

        switch (n) {
            case 1:
            case 4:
                objects[0] = "1";
                break;
            case 2:
                objects[0] = "2";
                break;
            case 3:
                break;
            default:
                objects[0] = "0";
        }

        String str1 = String.format(str, objects);
        RuntimeException exception;
        switch (n) {
            case 3:
                exception = new IllegalStateException(str1);
                break;
            default:
                exception = new IllegalArgumentException(str1);
        }

        throw exception;
    }
}
