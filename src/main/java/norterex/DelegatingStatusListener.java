/*
 * Concrete listener returned by CachingStatusListener.create; every forwarded callback and the
 * cancellation query go to one wrapped ScanListener.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DelegatingStatusListener extends CachingStatusListener {

    final ScanListener delegate;

    DelegatingStatusListener(RenameDetector2 renameDetector, ScanListener delegate) {
        super(renameDetector);
        this.delegate = delegate;
    }

    @Override
    protected void forwardEntry(Ref entry) {
        delegate.onFile(entry);
    }

    @Override
    protected void forwardMessage(@NotNull DirEntry m, @NotNull TreeNode node) {
        delegate.onDirectory(m, node);
    }

    @Override
    protected void forwardEvent(@NotNull Tag event) {
        delegate.onStatus(event);
    }

    @Override
    protected boolean isDelegateCancelled() {
        return delegate.isCancelled();
    }
}
