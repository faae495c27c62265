/*
 * Immutable record of one submodule as the status listing reports it: its state, its configuration
 * entry, optional tracking options and from/to revisions, and flags for local commits and an
 * unmerged state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubmoduleEntry
{

	private final SubmoduleState status;

	private final Revision fromRevision;

	private final Revision toRevision;

	private final boolean localCommits;

	private final boolean unmerged;

	// The submodule's configuration entry
	private final SvnSubmodule head;

	/**
	 * Null when no tracking options were supplied, so callers of getTrackingInfo must check for
	 * it.
	 */
	private final TrackingOptions trackingInfo;

	/**
	 * Only status and head are marked non-null; the tracking options and both revisions may be
	 * null.
	 */
	public SubmoduleEntry(@NotNull final SubmoduleState status, @NotNull final SvnSubmodule head,
		@Nullable final TrackingOptions trackingInfo,
		@Nullable final Revision fromRevision, @Nullable final Revision toRevision,
		final boolean localCommits, final boolean unmerged)
	{
		this.status = status;
		this.head = head;
		this.trackingInfo = trackingInfo;
		this.fromRevision = fromRevision;
		this.toRevision = toRevision;
		this.localCommits = localCommits;
		this.unmerged = unmerged;
	}

	@NotNull
	public SubmoduleState getStatus()
	{
		return status;
	}

	public SvnSubmodule getHead()
	{
		return head;
	}

	@Nullable
	public TrackingOptions getTrackingInfo()
	{
		return trackingInfo;
	}

	public boolean hasLocalCommits()
	{
		return localCommits;
	}
}
