/*
 * Action enabled when the selection model has a repository context that the RowSource accepts;
 * running it applies the selected items to that source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RowSourceWatcher extends SourceAction<SelectionModel> {

	private final RowSource rowSource;

	public RowSourceWatcher(@NotNull final SelectionModel source, final RowSource rowSource) {
		super(source);
		this.rowSource = rowSource;
		// Row source changes trigger refresh asynchronously through ImageLoader.asyncExec; the
		// constructor also refreshes once after init.
		this.rowSource.addListener(l -> {
			ImageLoader.asyncExec(() -> {
				refresh();
			});
		});
		init();
		refresh();
	}

	@Override
	protected boolean accepts(@NotNull final SelectionModel source) {
		final GitFlowContext repoState = source.getContext(false);
		return repoState != null && rowSource.accepts(repoState);
	}

	@Override
	protected void applyRow(@NotNull final SelectionModel source) {
		rowSource.applyRow(source.getSelectedItems(true, false));
	}

}
