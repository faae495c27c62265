/*
 * Offers one abort command that picks what to abort from the repository's current in-progress
 * state: rebasing, merging, cherry-picking, reverting or bisecting. Each of these states maps to a
 * confirmation dialog paired with the matching abort operation. isEnabled only checks for a flow
 * context whose state is not NONE. perform builds the pair through createAbortAction, then shows
 * the dialog with an AbortTask that wraps the chosen step. Nothing happens when there is no flow
 * context or no state that createAbortAction handles.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AbortOperationAction extends AbstractAbortAction
{
	/**
	 * Creates the confirmation and the operation to abort, depending on the
	 * current state of the repository.
	 *
	 * @return null, if there is nothing to abort.
	 */
	@Nullable
	public static ConfirmActionPair createAbortAction(
		@NotNull GitFlowContext gitFlowContext,
		@NotNull String title,
		@NotNull RepoContext2 repo,
		@NotNull ConfirmationHandler confirm,
		@NotNull MenuItemNamer context,
		@NotNull UiContext browser )
	{
		// The state is read once, so every branch below tests the same value even if the
		// repository changes meanwhile.
		RepositoryStateType state = gitFlowContext.getStateType();
		if ( state == RepositoryStateType.REBASING )
		{
			// Only the rebase dialog takes its detail text from the MenuItemNamer; the other
			// states use fixed strings.
			ConfirmDialog confirmation = new ConfirmDialog
				( "sgAbortRebasingConfirm",
				  title,
				  RebaseMessages.getAbortQuestion(),
				  RebaseMessages.getAbortDetail( context ),
				  RebaseMessages.getAbortButton(),
				  true,
				  browser );
			return new ConfirmActionPair
				( confirmation, new AbortRebaseAction( gitFlowContext, repo ) );
		}

		if ( state == RepositoryStateType.MERGING )
		{
			// Merge, cherry-pick and revert aborts also receive the confirmation handler, while
			// the bisect abort below gets only the flow context.
			ConfirmDialog confirmation = new ConfirmDialog
				( "sgAbortMergingConfirm",
				  title,
				  "Do you want to abort the current merge?",
				  "Your working tree is in 'merging' state. You may abort it to get out of this state and freshly start over with the merge afterwards.\n\nAborting will try to reconstruct the pre-merge state (by invoking 'git merge --abort')!",
				  AbortMessages.getAbortMergeButton(),
				  true,
				  browser );
			return new ConfirmActionPair
				( confirmation, new AbortMergeAction( gitFlowContext, repo, confirm ) );
		}

		if ( state == RepositoryStateType.CHERRY_PICKING )
		{
			ConfirmDialog confirmation = new ConfirmDialog
				( "sgAbortCherryPickingConfirm",
				  title,
				  "Do you want to reset your working tree?",
				  "Your working tree is in 'cherry-picking' state. You may abort it to get out of this state and freshly start over with the cherry-picking afterwards.\n\nAborting will clean any local modification (by invoking 'git cherry-pick --abort')!",
				  AbortMessages.getAbortCherryPickButton(),
				  true,
				  browser );
			return new ConfirmActionPair
				( confirmation, new AbortCherryPickOperation
					( gitFlowContext, "Abort Cherry-pick ", repo, confirm ) );
		}

		if ( state == RepositoryStateType.REVERTING )
		{
			ConfirmDialog confirmation = new ConfirmDialog
				( "sgAbortRevertingConfirm",
				  title,
				  "Do you want to reset your working tree?",
				  "Your working tree is in 'reverting' state. You may abort it to get out of this state and freshly start over with the revert afterwards.\n\nAborting will clean any local modification (by invoking 'git revert --abort')!",
				  AbortMessages.getAbortRevertButton(),
				  true,
				  browser );
			return new ConfirmActionPair
				( confirmation, new AbortRevertOperation
					( gitFlowContext, "Abort Revert ", repo, confirm ) );
		}

		if ( state == RepositoryStateType.BISECTING )
		{
			ConfirmDialog confirmation = new ConfirmDialog
				( "sgAbortBisectingConfirm",
				  title,
				  "Do you want to reset your working tree?",
				  "Your working tree is in 'bisecting' state. You may abort it to get out of this state.\n\nAborting will checkout the branch or commit before starting bisect.",
				  "Abort Bisect",
				  true,
				  browser );
			// Bisect is the one case whose abort operation takes neither the repository nor the
			// confirmation handler.
			return new ConfirmActionPair
				( confirmation, new AbortBisectAction( gitFlowContext ) );
		}

		// Any state not matched above, NONE included, returns null, which perform treats as
		// nothing to do.
		return null;
	}


	/**
	 * Passed on to createAbortAction, which uses it only to build the rebase dialog's detail text.
	 */
	private final MenuItemNamer context;


	public AbortOperationAction( @NotNull MenuItemNamer context,
	                             @NotNull RepoEnvironment clientEnvironment )
	{
		// perform later reads an inherited environment field for the repository, confirmation
		// handler and browser.
		super( clientEnvironment );
		this.context = context;
	}


	@Override
	public boolean isEnabled( @NotNull ActionEvent evt )
	{
		GitFlowContext gitFlowContext = evt.getGitFlowContext();
		// Without a flow context there is no repository state to inspect, so the command stays
		// disabled.
		if ( gitFlowContext == null )
		{
			return false;
		}

		RepositoryStateType repositoryState = gitFlowContext.getStateType();
		return repositoryState != RepositoryStateType.NONE;
	}


	@Override
	public void perform( @NotNull ActionEvent evt )
	{
		GitFlowContext gitFlowContext = evt.getGitFlowContext();
		if (gitFlowContext == null) {
			return;
		}
		// The environment serves as the RepoContext2 argument and also supplies the handler and
		// browser.
		ConfirmActionPair action = createAbortAction( gitFlowContext, AbortMessages.getTitle(), environment,
		                                       environment.getConfirmationHandler(), context,
		                                       environment.getBrowser() );
		if ( action == null )
		{
			return;
		}

		// Both casts rely on every operation built above being an AbortStep and every
		// ConfirmDialog being an OptionPage; any other type would throw ClassCastException.
		AbortStep step = (AbortStep)action.second;

		OptionPage toDo = (OptionPage)action.first;
		// The dialog receives an AbortTask that later runs this step through the action's Git
		// context.
		toDo.show( new AbortTask( this, step ) );
	}
}
