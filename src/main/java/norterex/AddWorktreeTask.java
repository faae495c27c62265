/*
 * Carries the flow context, dialog, selected repository and action from AddWorktreeAction into
 * AddWorktreeJob; execute submits that job to the action's Git context under the label "Add
 * Worktree".
 */
package norterex;

class AddWorktreeTask extends AbstractTask {
	final GitFlowContext repository;
	final AddWorktreeDialog dialog;
	final RepoRef2 workspace;

	final AddWorktreeAction action;

	AddWorktreeTask(AddWorktreeAction action, GitFlowContext repository, AddWorktreeDialog dialog, RepoRef2 workspace) {
		super();
		this.action = action;
		this.repository = repository;
		this.dialog = dialog;
		this.workspace = workspace;
	}

	@Override
	protected void execute() {
		this.action.environment.getGitContext().run(new AddWorktreeJob(this, this.repository), new ActionLabel("Add Worktree"));
	}
}
