/*
 * Drains a RepoModelManager's pending change state and delivers it. Under the manager's lock it
 * takes and resets the activated flag, and copies and clears the dirty model and changed node
 * sets. The change listeners and the tree listener are then called after the lock is released.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class ChangeFlushTask extends AsyncUpdater {
    final RepoModelManager manager;

    ChangeFlushTask(RepoModelManager repoModelManager, int n, boolean bl, Scheduler scheduler) {
        super(n, bl, scheduler);
        this.manager = repoModelManager;
    }

    @Override
    protected void flushChanges() {
        boolean bl;
        ArrayList arrayList;
        ArrayList arrayList2;
        Object object = this.manager.lock;
        synchronized (object) {
            bl = this.manager.activated;
            this.manager.activated = false;
            arrayList = new ArrayList(this.manager.dirtyModels);
            arrayList2 = new ArrayList(this.manager.changedNodes);
            this.manager.dirtyModels.clear();
            this.manager.changedNodes.clear();
        }
        // Listeners also fire when a model was just activated with no changed nodes; they then
        // receive an empty list.
        if (bl || arrayList2.size() > 0) {
            this.manager.listeners.fire(arrayList2);
        }
        if (this.manager.treeListener != null) {
            for (RepoModel repoModel : (List<RepoModel>) arrayList) {
                this.manager.treeListener.modelChanged(repoModel);
            }
        }
    }
}
