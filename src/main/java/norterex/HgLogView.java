/*
 * A Mercurial log view that owns its table columns and the author-format menu. The author column
 * reads the view's author format and repeat-hiding setting back through its owner reference. The
 * date column is created in the constructor because it needs the commit source.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HgLogView extends NamedLogView {

	private final ShaColumn sha = new ShaColumn();
	private final BranchColumn branch = new BranchColumn();
	private final RevisionColumn revision = new RevisionColumn();
	private final PersonColumn author = new AuthorColumn(this);
	private final DateColumnBase date;

	public HgLogView(@NotNull CommitSource commitSource, @NotNull ViewSettings settings) {
		super("log.hg", settings);

		date = new DateColumn(this, commitSource);
	}

	@Override
	public void buildColumnMenu(Menu2 menu) {
		Menu2 submenu = menu.addSubMenu("Columns");
		super.buildColumnMenu(submenu);

		// The three actions, one per AuthorFormat value, go under an Author submenu of the
		// top-level menu, not under the Columns submenu.
		Menu2 authorMenu = MenuFactory.createSubMenu("Author", menu,
				new AuthorMenuAction("Author Abbreviated", AuthorFormat.compact, this),
				new AuthorMenuAction("Author with Full Name", AuthorFormat.full, this),
				new AuthorMenuAction("Author with Full Name and Email", AuthorFormat.withEmail, this)
				);
		authorMenu.finish();

		authorMenu.addListener(new ColumnMenuListener(this));
	}

	/**
	 * Returns the column objects and the passed definitions in display order: SHA, branch,
	 * revision, definitions, author, date. Only the first three are registered through addColumn,
	 * and the branch column is enabled only when showBranches is set.
	 */
	public List createColumns(ColumnDefs columnDefs, boolean showBranches) {
		List<Object> columns = new ArrayList<>();

		columns.add(sha);
		columns.add(this.branch);
		columns.add(this.revision);
		columns.add(columnDefs);
		columns.add(author);
		columns.add(date);

		this.branch.setEnabled(showBranches);
		addColumn("SHA", sha, "sha", false);
		addColumn("Branch", branch, "branch", true);
		addColumn("Revision", revision, "revision", true);

		return columns;
	}

}
