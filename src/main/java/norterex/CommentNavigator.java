/*
 * Action that moves from the caret to the next comment in the current comment view. It is enabled
 * only in comment mode with an active filter model, and it registers on the display so that group
 * changes re-evaluate its state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommentNavigator extends FilterModelAction<ChangeFilterModel> implements DisplayGroupListener {

	private final int lineIndex;
	private final ChangesView model;

	public CommentNavigator(@NotNull final ChangesView model, int lineIndex) {
		this(model, lineIndex, model.getFilterModel());
	}

	private CommentNavigator(final ChangesView model, int lineIndex, final ChangeFilterModel filterModel) {
		super(filterModel);
		this.lineIndex = lineIndex;
		this.model = model;
		init();
		this.model.getDisplay().addListener(this);
	}

	@Override
	protected boolean accepts(@NotNull final ChangeFilterModel filterModel) {
		if (!filterModel.isActive() || !model.isCommentMode())
			return false;

		final CommentList comments = model.getDisplay().getCommentView().getCurrentComment();
		return comments != null && comments.hasComments();
	}

	@Override
	protected void run(@NotNull final ChangeFilterModel filterModel) {
		final CommentView commentView = model.getDisplay().getCommentView();
		final CommentList comments = commentView.getCurrentComment();
		if (comments == null) {
			return;
		}

		TextPresenter.focus(commentView.getCurrentLine());

		if (!comments.hasComments()) {
			model.showMessage(lineIndex, "No comments.");
			ImageLoader.beep();
			return;
		}

		// findNext searches from the caret using lineIndex. A negative result means nothing lies
		// ahead, so the action reports this and beeps; a hit clears the message and selects that
		// comment.
		final int next = comments.findNext(commentView.getCaret(), lineIndex);
		if (next >= 0) {
			model.showMessage(0, "");
			commentView.select(next);
		} else {
			model.showMessage(lineIndex, "No more comments.");
			ImageLoader.beep();
		}
	}

	@Override
	public void notifyGroupChanged(DisplayGroup group) {
		// Any display group change re-runs the enablement check.
		refresh();
	}

}
