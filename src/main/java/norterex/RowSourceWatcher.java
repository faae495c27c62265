package norterex;

import org.jetbrains.annotations.NotNull;

class RowSourceWatcher extends FileActionBase<SelectionModel> {

	private final rowSourceType rowSource;

	public RowSourceWatcher(@NotNull final SelectionModel source, final rowSourceType rowSource) {
		super(source);
		this.rowSource = rowSource;
		this.rowSource.addListener(l -> {
			ImageLoader.runAsync(() -> {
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
		rowSource.applyRow(source.getSelection());
	}

}
