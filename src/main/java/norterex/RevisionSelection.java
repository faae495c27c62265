/*
 * Keeps a snapshot of selected branch and ref items with the optional repository key, ref and
 * revision information. The predicates classify the selection by counting items per class. Items
 * of other classes count toward the list size but never toward a class count.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** What is selected in the Branches view or Log: branch and tag items of one repository, and the revision they stand for. */
public final class RevisionSelection {
    private final RepoKey repoKey;
    private final List items;
    private final RevisionRef ref;
    private final RevisionInfo info;

    public RevisionSelection(@Nullable RepoKey repoKey, @NotNull List items, @Nullable RevisionRef ref, @Nullable RevisionInfo info) {
        this.repoKey = repoKey;
        // Copying the list means later changes to the caller's list do not alter this selection.
        this.items = new ArrayList(items);
        this.ref = ref;
        this.info = info;
    }

    @Nullable
    public RepoKey getRepoKey() {
        return repoKey;
    }

    /** The selected {@link SelectionItem}s. */
    @NotNull
    public List getItems() {
        // Callers get a read-only view of the copied list, so they cannot change the selection's
        // items.
        return Collections.unmodifiableList(items);
    }

    /** The selected tags and other non-branch refs. */
    @NotNull
    public List getRefItems() {
        // A new list is built on each call, holding only RefSelectionItem instances in their
        // selection order.
        List result = new ArrayList();
        for (Object item : items) {
            if (item instanceof RefSelectionItem) {
                result.add(item);
            }
        }
        return result;
    }

    @Nullable
    public RevisionRef getRef() {
        return ref;
    }

    @Nullable
    public RevisionInfo getInfo() {
        return info;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public boolean isBranchOnly() {
        // This is true only when the list is non-empty and every item is a BranchItem; a single
        // item of another class makes it false.
        return !items.isEmpty() && count(BranchItem.class) == items.size();
    }

    public boolean isTagOnly() {
        // The count check makes sure every item is a RefSelectionItem before the loop casts them.
        if (items.isEmpty() || count(RefSelectionItem.class) != items.size()) {
            return false;
        }
        for (Object item : items) {
            // Each ref must be a tag; one non-tag ref, for example among three selected refs,
            // makes the result false.
            if (!((RefSelectionItem) item).getBranch().isTag()) {
                return false;
            }
        }
        return true;
    }

    /** Both branches and other refs are selected. */
    public boolean isMixed() {
        // This needs at least one of each class. Items of other classes neither cause nor prevent
        // it.
        return count(BranchItem.class) > 0 && count(RefSelectionItem.class) > 0;
    }

    public boolean isCheckedOut() {
        // Without a ref, both this and isRemote return false.
        return ref != null && ref.isCheckedOut();
    }

    public boolean isRemote() {
        return ref != null && ref.isRemote();
    }

    private int count(Class type) {
        int count = 0;
        for (Object item : items) {
            // The isInstance check also counts subclasses of the requested class.
            if (type.isInstance(item)) {
                count++;
            }
        }
        return count;
    }
}
