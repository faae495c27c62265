/*
 * Handles the result of an svn remote scan for one submodule. When the scan reports a detached
 * branch, it passes the base URL, pushed offset, branch and revision to the owner's fillRepository
 * for the stored builder. It then raises the shared flag so the caller can tell the remote was
 * handled.
 */
package norterex;

class ReconfigureCallback implements SvnRemoteHandler
{

	final SvnSubmoduleBuilder config;

	final SubmoduleState status;

	final String submoduleName;

	final GitRepository repository;

	/**
	 * A single-element array shared with the caller; writing element 0 is the only way the outcome
	 * leaves this callback, since handle returns nothing.
	 */
	final boolean[] handledFlag;

	final SvnSubmoduleReconfigurer owner;


	// constructors . . .

	ReconfigureCallback
	(
		final SvnSubmoduleReconfigurer owner,
		final SvnSubmoduleBuilder config,
		final SubmoduleState status,
		final String submoduleName,
		final GitRepository repository,
		final boolean[] handledFlag
	)
	{
		this.owner = owner;
		this.config = config;
		this.status = status;
		this.submoduleName = submoduleName;
		this.repository = repository;
		this.handledFlag = handledFlag;
	}

	@Override
	public void handle
	(
		final SvnUrl baseRepoUrl, final SvnLocation parentRepoUrl,
		final Revision unmergedRevision, final long pushedOffset,
		final boolean isFromSvnMirror, final GitBranch newDetachedBranch,
		final long newDetachedRevision, final boolean isModified,
		final boolean isRestricted
	)
	{
		// Reports without a detached branch are ignored, so the flag stays false and the caller
		// falls back to adding a remote itself.
		if (newDetachedBranch != null)
		{
			assert baseRepoUrl != null;
			assert newDetachedRevision >= 0;
			owner.fillRepository(config, status, baseRepoUrl, pushedOffset,
				newDetachedBranch, newDetachedRevision, submoduleName, repository);
			handledFlag[0] = true;
		}
	}
}
