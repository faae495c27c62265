package norterex;

public class StatusOptions {
	public static final StatusOptions DEFAULT = new StatusOptions(true, false, FilterOptions.DEFAULT);
	
	private final boolean includeIgnored;
	private final boolean followSymlinks;
	private final FilterOptions filter;
	
	public StatusOptions (
			final boolean includeIgnored,
			final boolean followSymlinks) {
		this(includeIgnored, followSymlinks, FilterOptions.DEFAULT);
	}
	
	public StatusOptions (
			final boolean includeIgnored,
			final boolean followSymlinks,
			final FilterOptions filter) {
		this.includeIgnored = includeIgnored;
		this.followSymlinks = followSymlinks;
		this.filter = filter;
	}
	
	public boolean isIncludeIgnored () {
		return this.includeIgnored;
	}

	public boolean isFollowSymlinks () {
		return this.followSymlinks;
	}

	public FilterOptions getFilter () {
		return this.filter;
	}

	/** Whether a file whose stat data differ from the index is compared by content (else it counts as modified). */
	public boolean getCompareMode () {
		return Settings.getBoolean("status.compareContent", true);
	}

	/** Whether a changed executable bit counts as a change (core.filemode is also asked). */
	public boolean getCheckMode () {
		return Settings.getBoolean("status.checkFileMode", true);
	}

	/** Whether .gitattributes are evaluated (filter drivers, Git-LFS lockable state). */
	public boolean getAttributesMode () {
		return Settings.getBoolean("status.evaluateAttributes", true);
	}
}
