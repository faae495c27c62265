/*
 * Label action whose text for a tree item is its commit's formatted hash.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

class TitleLabelAction extends DisplayAction {
    TitleLabelAction(SelectionModel selection, Display display) {
        super(selection, display);
    }

    @Override
    @NotNull
    protected String getLabelText(TreeItem item) {
        // A missing commit id fails in Check.notNull, and a null formatted hash throws
        // IllegalStateException.
        String label = RevisionLabels.formatHash(((CommitId)Check.notNull(item.getCommitId())).getHash());
        if (label == null) {
            failNull(0);
        }

        return label;
    }

    private static void failNull(int index) {
        String message = String.format("@NotNull method must not return null");
        throw new IllegalStateException(message);
    }
}
