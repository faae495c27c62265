/*
 * Shows per-line blame information for a file in a table. setModel pulls lines, revision segments
 * and blame info from a BlameModel and passes them to the line table. It remembers the last file
 * and revision id it loaded, so a repeated call with the same state does nothing. accepts filters
 * the rows, keeping only lines that have a revision or are uncommitted.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public class BlameView extends AbstractView {
    private static final Logger LOG = LoggerFactory.getLogger("deepgit.blame");
    final BlameDataSource blameModel;
    private BlameTable lineTable;
    private BlameFile lastFile;
    private long lastRevisionId;

    public static BlameView create(Composite parent, BlameDataSource blameModel, ViewOptions options) {
        return new BlameView(parent, blameModel, options);
    }

    private BlameView(Composite parent, BlameDataSource model, ViewOptions options) {
        super(parent.getDisplay());
        // blameModel is assigned only after init returns, so any read of it during init yields
        // null.
        this.init(parent, new BlameSourceAdapter(this, parent, model), options);
        this.blameModel = model;
    }

    @Override
    @NotNull
    protected TableControl createTable(@NotNull Composite parent, @NotNull TableModel model) {
        this.lineTable = new BlameTableImpl(this, parent, model);
        return this.lineTable;
    }

    protected boolean hasLineInfo(@NotNull Line line) {
        return line.getRevision() != null || line.isUncommitted();
    }

    @Override
    public void onReset() {
    }

    public void setSelection(Selection selection) {
        this.lineTable.setSelection(selection);
    }

    public void setModel(BlameModel model) {
        BlameInfo blameInfo = model.getInfo();
        // The view reloads when the file differs, when there is no blame info, or when the
        // revision id changed. For example, two calls for the same file with revision id 42 load
        // only once.
        if (!Objects.equals(model.getFile(), this.lastFile) || blameInfo == null || blameInfo.getRevisionId() != this.lastRevisionId) {
            LOG.info("Updating line history from model");
            TableModel tableModel = this.getTableModel();
            List<Line> lines = model.getLines();
            List<BlameSegment> segments = model.getRevisions();
            // If lines, segments or info are missing, the table is cleared to empty lists. In that
            // case lastFile and lastRevisionId are left as they were.
            if (lines != null && segments != null && blameInfo != null) {
                this.setBusy(true);
                this.setLines(lines, segments);
                this.lineTable.setData(segments, blameInfo);
                tableModel.refresh();
                this.refreshLayout();
                // These are recorded only after a complete load, so the check above compares
                // against what the table is showing.
                this.lastFile = model.getFile();
                this.lastRevisionId = blameInfo.getRevisionId();
            } else {
                this.setBusy(false);
                this.setLines(new ArrayList(), new ArrayList());
            }

        }
    }

    @Override
    protected boolean accepts(@NotNull Object element) {
        // The cast assumes that every element offered to this view is a Line.
        return this.hasLineInfo((Line) element);
    }
}
