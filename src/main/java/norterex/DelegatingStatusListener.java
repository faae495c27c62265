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
        delegate.onEntry(entry);
    }

    @Override
    protected void forwardMessage(@NotNull ScanMessage m, @NotNull TreeNode node) {
        delegate.onMessage(m, node);
    }

    @Override
    protected void forwardEvent(@NotNull Tag event) {
        delegate.onEvent(event);
    }

    @Override
    protected boolean isDelegateCancelled() {
        return delegate.isCancelled();
    }
}
