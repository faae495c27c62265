/*
 * Holds one repository's Git-Flow layout (develop and master branch names, the feature, release,
 * hotfix, support and version-tag prefixes, the remote, and per-branch base overrides) and
 * converts it to and from the gitflow section of a config store. Static factories read it from the
 * repository config or a .gitflow file, each first checking that Git-Flow is allowed for the
 * repository and that the store counts as configured. saveConfig and removeConfig write it back
 * and save. Instance methods classify BranchNames by exact name or prefix and resolve a branch's
 * base. The static svnEnabled flag is shared by all callers and changes what isConfigured accepts.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitFlowConfig {
	/**
	 * Read once at class initialization from the "svn.enableGitFlow" setting, default false, so
	 * changing the setting later does not change this constant; isGitFlowSupported uses it to
	 * allow Git-Flow in SVN repositories.
	 */
	public static final boolean gitFlowEnabled = Settings.getBoolean("svn.enableGitFlow", false);

	/**
	 * The full standard layout with an empty version-tag prefix, remote origin and no base
	 * overrides; readConfig takes its develop, feature and remote defaults from here.
	 */
	public static final GitFlowConfig DEFAULT = new GitFlowConfig("develop", "master", "feature/", "release/", "hotfix/", "support/", "", "origin", Collections.emptyMap());

	/**
	 * The constructor order is develop then master, so this uses "master" as the develop branch
	 * and leaves master, release, hotfix and support empty; isIncomplete is therefore true and
	 * matchesMaster returns false for every branch.
	 */
	public static final GitFlowConfig MASTER_ONLY = new GitFlowConfig("master", "", "feature/", "", "", "", "", "origin", Collections.emptyMap());

	/**
	 * Boolean property under key "gitflow.external.avh1.12", default false, that takes effect
	 * without a restart.
	 */
	public static final BooleanProp AVH_EDITION_OPTION = new @QPropDescB(key = "gitflow.external.avh1.12", def = false, needsRestart = false, desc = "Set the option to `true` to tell NorteRex that the externally used Git-Flow is at least AVH edition 1.12 which supports e.g. the 'base' parameter.") AvhEditionOption();

	/**
	 * Fallback returned by getRemote when no remote name is set, and the name saveConfig leaves
	 * out of the config.
	 */
	private static final RemoteName ORIGIN_REMOTE = new RemoteName("origin");
	private final String developName;
	private final String masterName;
	private final String featurePrefix;
	private final String releasePrefix;
	private final String hotfixPrefix;
	private final String supportPrefix;
	private final String versionTagPrefix;
	private final String remoteName;
	/**
	 * Raw map from a BranchName to its configured base BranchName, filled by readBaseBranches from
	 * "branch.<name>" subsections; getBaseBranch consults it before the per-type defaults.
	 */
	private final Map baseBranches;
	/**
	 * Process-wide flag; it only affects isConfigured calls made after setSvnEnabled, where true
	 * demands every branch name and prefix instead of just a non-empty gitflow section.
	 */
	private static boolean svnEnabled;

	public static void setSvnEnabled(final boolean svnEnabled) {
		GitFlowConfig.svnEnabled = svnEnabled;
	}

	public static boolean isSvnEnabled() {
		return svnEnabled;
	}

	/**
	 * Builds a config without base-branch overrides; a null remoteName makes getRemote fall back
	 * to origin.
	 */
	public static GitFlowConfig createConfig(@NotNull final String developName, @NotNull final String masterName, @NotNull final String featurePrefix, @NotNull final String releasePrefix, @NotNull final String hotfixPrefix, @NotNull final String supportPrefix, @NotNull final String versionTagPrefix, @Nullable final String remoteName) {
		return new GitFlowConfig(developName, masterName, featurePrefix, releasePrefix, hotfixPrefix, supportPrefix, versionTagPrefix, remoteName, Collections.emptyMap());
	}

	/**
	 * True only for a remote branch whose remote equals the config's remote, which is origin when
	 * none is set.
	 */
	public static boolean isGitFlowRemoteBranch(@NotNull final BranchName branch, @NotNull final GitFlowConfig config) {
		return branch.isRemote(false) && Objects.equals(branch.getRemoteName(), config.getRemote());
	}

	@Nullable
	public static GitFlowConfig fromConfig(@NotNull final RepoConfig repoConfig, @NotNull final LocationSupport support) {
		if (!isGitFlowSupported(repoConfig, support)) {
			return null;
		}
		final ConfigStore2 config = repoConfig.getConfig();
		return isConfigured(config) ? readConfig(config) : null;
	}

	/** The Git-Flow configuration in {@code config}, or null when it has none. */
	@Nullable
	public static GitFlowConfig fromReadableConfig(@NotNull final ReadableConfig config) {
		return isConfigured(config) ? readConfig(config) : null;
	}

	@NotNull
	public static GitFlowConfig requireConfig(@NotNull final RepoConfig repoConfig, @NotNull final LocationSupport support) throws GitException2 {
		final GitFlowConfig config = fromConfig(repoConfig, support);
		if (config == null) {
			throw new GitException2("Git-Flow is not configured anymore.", "The Git-Flow configuration has been deactivated/removed from the config file.");
		}
		return config;
	}

	@Nullable
	public static GitFlowConfig fromGitflowFile(@NotNull final RepoConfig repoConfig, @NotNull final LocationSupport support) {
		if (!isGitFlowSupported(repoConfig, support)) {
			return null;
		}
		final Path file = repoConfig.getPath().resolve(".gitflow");
		if (!Files.isRegularFile(file)) {
			return null;
		}
		final ConfigStore2 config = ConfigFiles.load(file);
		config.load();
		return isConfigured(config) ? readConfig(config) : null;
	}

	/**
	 * Throws before touching the config when Git-Flow is not supported, then writes every branch
	 * name and prefix and saves once at the end.
	 */
	public static void saveConfig(@NotNull final GitFlowConfig gitFlowConfig, @NotNull final RepoConfig repoConfig, @NotNull final LocationSupport support) throws GitException2 {
		if (!isGitFlowSupported(repoConfig, support)) {
			throw new GitException2("Can't use Git-Flow in combination with SVN repositories.");
		}
		final ConfigStore2 config = repoConfig.getConfig();
		writeBranchName("develop", gitFlowConfig.developName, config);
		writeBranchName("master", gitFlowConfig.masterName, config);
		writePrefix("feature", gitFlowConfig.featurePrefix, config);
		writePrefix("release", gitFlowConfig.releasePrefix, config);
		writePrefix("hotfix", gitFlowConfig.hotfixPrefix, config);
		writePrefix("support", gitFlowConfig.supportPrefix, config);
		writePrefix("versiontag", gitFlowConfig.versionTagPrefix, config);
		final RemoteName remote = gitFlowConfig.getRemote();
		// The default remote is stored as absence: "origin" unsets the key so readConfig falls
		// back to DEFAULT's origin, while any other name is written explicitly.
		if (!Objects.equals(remote.getName(), GitFlowConfig.ORIGIN_REMOTE.getName())) {
			writeConfigValue(null, "origin", remote.getName(), config);
		}
		else {
			config.unset("gitflow", null, "origin");
		}
		config.save();
	}

	public static void removeConfig(@NotNull final RepoConfig repoConfig, @NotNull final LocationSupport support) throws GitException2 {
		if (!isGitFlowSupported(repoConfig, support)) {
			throw new GitException2("Can't use Giut-Flow in combination with SVN repositories.");
		}
		final ConfigStore2 config = repoConfig.getConfig();
		config.removeSection("gitflow", "branch");
		// Each "branch.<name>" subsection holds base-branch entries; its keys are unset one by one
		// before the subsection itself is removed.
		for (final String name : (Set<String>) config.getSubsections("gitflow")) {
			if (name.startsWith("branch.")) {
				for (final String key : (Set<String>) config.getKeys("gitflow", name)) {
					config.unset("gitflow", name, key);
				}
				config.removeSection("gitflow", name);
			}
		}
		config.removeSection("gitflow", "prefix");
		config.removeSection("gitflow", "path");
		config.unset("gitflow", null, "origin");
		// The top-level gitflow section is dropped only when it has no keys of its own left, so
		// other top-level gitflow keys survive removal.
		if (config.getKeys("gitflow", null).isEmpty()) {
			config.removeSection("gitflow", null);
		}
		config.save();
	}

	/**
	 * True only when develop or master exists in refs with a branch carrying a remote name, and
	 * the two remotes do not differ; purely local branches give false.
	 */
	public static boolean hasBranchesIn(@NotNull final GitFlowConfig config, @NotNull final RepoRefs refs) {
		return findExistingBranchRef(config, refs) != null;
	}

	@Nullable
	public static BranchHandle findMainBranch(@NotNull final RepoRefs refs, @NotNull final GitFlowConfig config, @NotNull final RefRange range) {
		RefInfo result = refs.getCurrentRefInfo();
		if (result != null && config.containsMainBranches(result, range)) {
			return result;
		}
		result = null;
		for (final RefInfo ref : (List<RefInfo>) refs.getRefInfos()) {
			if (config.containsMainBranches(ref, range)) {
				result = ref;
				break;
			}
		}
		return result;
	}

	/**
	 * True when there is no head branch, no Git-Flow config, or the head is not the local master;
	 * an incomplete config also counts, because matchesMaster then returns false.
	 */
	public static boolean isUnconfigured(@NotNull final GitFlowContext snapshot) {
		final BranchName branch = snapshot.getHeadBranch();
		final GitFlowConfig config = snapshot.getGitFlowConfig();
		return branch == null || config == null || !config.matchesMaster(branch, false);
	}

	private GitFlowConfig(final String developName, final String masterName, final String featurePrefix, final String releasePrefix, final String hotfixPrefix, final String supportPrefix, final String versionTagPrefix, @Nullable final String remoteName, @NotNull final Map baseBranches) {
		this.developName = developName;
		this.masterName = masterName;
		this.featurePrefix = featurePrefix;
		this.releasePrefix = releasePrefix;
		this.hotfixPrefix = hotfixPrefix;
		this.supportPrefix = supportPrefix;
		this.versionTagPrefix = versionTagPrefix;
		this.remoteName = remoteName;
		this.baseBranches = baseBranches;
	}

	/**
	 * Develop and feature prefix are not checked since readConfig gives them non-empty defaults,
	 * whereas master, release, hotfix and support default to ""; e.g. a config with only develop
	 * set is incomplete.
	 */
	public boolean isIncomplete() {
		return this.masterName.length() == 0 || this.releasePrefix.length() == 0 || this.hotfixPrefix.length() == 0 || this.supportPrefix.length() == 0;
	}

	public BranchName getDevelopRef() {
		return BranchName.of(this.developName);
	}

	public String getDevelopName() {
		return this.developName;
	}

	public BranchName getMasterRef() {
		return BranchName.of(this.masterName);
	}

	public String getMasterName() {
		return this.masterName;
	}

	public String getFeaturePrefix() {
		return this.featurePrefix;
	}

	public String getReleasePrefix() {
		return this.releasePrefix;
	}

	public String getHotfixPrefix() {
		return this.hotfixPrefix;
	}

	public String getSupportPrefix() {
		return this.supportPrefix;
	}

	public String getVersionTagPrefix() {
		return this.versionTagPrefix;
	}

	/**
	 * Compares the whole branch name exactly; with includeRemote false only a local branch
	 * matches.
	 */
	public boolean matchesDevelop(final BranchName branch, final boolean includeRemote) {
		return branch.getName().equals(this.developName) && (includeRemote || branch.isLocal());
	}

	/**
	 * Returns false for every branch while the config is incomplete, even one named like
	 * masterName.
	 */
	public boolean matchesMaster(final BranchName branch, final boolean includeRemote) {
		return !this.isIncomplete() && branch.getName().equals(this.masterName) && (includeRemote || branch.isLocal());
	}

	public boolean isFeatureBranch(final BranchName branch) {
		return isPrefixedBranch(branch, this.featurePrefix);
	}

	public boolean isHotfixBranch(final BranchName branch) {
		return isPrefixedBranch(branch, this.hotfixPrefix);
	}

	public boolean isReleaseBranch(final BranchName branch) {
		return isPrefixedBranch(branch, this.releasePrefix);
	}

	public boolean isSupportBranch(final BranchName branch) {
		return isPrefixedBranch(branch, this.supportPrefix);
	}

	@NotNull
	public RemoteName getRemote() {
		// A new RemoteName is created on each call when a name is set; otherwise the shared origin
		// constant is returned.
		final RemoteName remote = (this.remoteName != null) ? new RemoteName(this.remoteName) : GitFlowConfig.ORIGIN_REMOTE;
		return remote;
	}

	/**
	 * Returns the configured base branch or the default one for the branch type;
	 * with {@code omitDefault} set, a base equal to the default yields {@code null}.
	 */
	@Nullable
	public BranchName getBaseBranch(@NotNull final BranchName branch, final boolean omitDefault) {
		// An explicit entry in baseBranches wins. With DEFAULT values and no entry,
		// "feature/login" and "release/2.0" resolve to develop, "hotfix/1.0" to master, and a
		// support branch or "develop" itself to null.
		BranchName result = (BranchName) this.baseBranches.get(branch);
		if (result == null) {
			if (this.isFeatureBranch(branch) || this.isReleaseBranch(branch)) {
				result = this.getDevelopRef();
			}
			else if (this.isHotfixBranch(branch)) {
				result = this.getMasterRef();
			}
		}
		// A base equal to the type's default is dropped whether it came from the map or the
		// fallback; e.g. "feature/login" with base develop gives null, with base "release/2.0" it
		// stays.
		if (result != null && omitDefault) {
			if ((this.isFeatureBranch(branch) && Objects.equals(this.getDevelopRef(), result)) || (this.isHotfixBranch(branch) && Objects.equals(this.getMasterRef(), result)) || (this.isReleaseBranch(branch) && Objects.equals(this.getDevelopRef(), result))) {
				result = null;
			}
		}
		return result;
	}

	private boolean containsMainBranches(@NotNull final RefInfo ref, @NotNull final RefRange range) {
		// Only the ref's remote name is used: every remote branch in range is scanned, and both
		// develop and master must appear as branches of that remote.
		final List branches = BranchListing.getRemoteBranchesOf(range);
		boolean developFound = false;
		boolean masterFound = false;
		for (final BranchName branch : (List<BranchName>) branches) {
			developFound |= branch.equals(BranchName.ofRemote(ref.getRemoteName(), this.developName));
			masterFound |= branch.equals(BranchName.ofRemote(ref.getRemoteName(), this.masterName));
		}
		return developFound && masterFound;
	}

	private static boolean isGitFlowSupported(@NotNull final RepoConfig repoConfig, @NotNull final LocationSupport support) {
		// Non-SVN repositories always support Git-Flow; SVN repositories only with the
		// svn.enableGitFlow setting.
		return !RepoContext4.isSvnRepository(repoConfig, support) || GitFlowConfig.gitFlowEnabled;
	}

	@Nullable
	private static BranchHandle findExistingBranchRef(@NotNull final GitFlowConfig config, @NotNull final RepoRefs refs) {
		// Returns null when neither entry exists, neither has a branch, or both branches have
		// remotes that differ; otherwise the develop branch's remote, falling back to master's,
		// which is null when both are local.
		final RefEntry3 developEntry = refs.getEntry(config.getDevelopRef());
		final RefEntry3 masterEntry = refs.getEntry(config.getMasterRef());
		if (developEntry == null && masterEntry == null) {
			return null;
		}
		final BranchName developBranch = (developEntry != null) ? developEntry.getBranch() : null;
		final BranchName masterBranch = (masterEntry != null) ? masterEntry.getBranch() : null;
		if (developBranch == null && masterBranch == null) {
			return null;
		}
		final RemoteName developRemote = (developBranch != null) ? developBranch.getRemoteName() : null;
		final RemoteName masterRemote = (masterBranch != null) ? masterBranch.getRemoteName() : null;
		if (developRemote != null && masterRemote != null && !Objects.equals(developRemote, masterRemote)) {
			return null;
		}
		return (developRemote != null) ? developRemote : masterRemote;
	}

	private static GitFlowConfig readConfig(final ReadableConfig config) {
		// Missing keys take defaults: develop "develop", feature "feature/", remote "origin";
		// master, release, hotfix, support and versiontag default to "", and the first four then
		// make the config incomplete.
		final String develop = readBranchName("develop", GitFlowConfig.DEFAULT.developName, config);
		final String master = readBranchName("master", "", config);
		final String feature = readPrefix("feature", GitFlowConfig.DEFAULT.featurePrefix, config);
		final String release = readPrefix("release", "", config);
		final String hotfix = readPrefix("hotfix", "", config);
		final String support = readPrefix("support", "", config);
		final String versiontag = readPrefix("versiontag", "", config);
		final String remoteName = readConfigValue(null, "origin", (String) Check.notNull(GitFlowConfig.DEFAULT.remoteName), config);
		return new GitFlowConfig(develop, master, feature, release, hotfix, support, versiontag, remoteName, readBaseBranches(config));
	}

	private static Map readBaseBranches(final ReadableConfig config) {
		final Map baseBranches = new HashMap();
		final String prefix = "branch.";
		// Each "branch.<name>" subsection with a base key becomes one entry; e.g. subsection
		// "branch.feature/login" with base "develop" maps feature/login to develop, and
		// subsections without base are skipped.
		for (final String key : (Set<String>) config.getSubsections("gitflow")) {
			if (key.startsWith("branch.")) {
				final String base = config.getString("gitflow", key, "base");
				if (base != null) {
					baseBranches.put(BranchName.of(key.substring("branch.".length())), BranchName.of(base));
				}
			}
		}
		return baseBranches;
	}

	private static boolean isPrefixedBranch(final BranchName branch, final String prefix) {
		// An empty prefix never matches, so an incomplete config classifies no branch as release,
		// hotfix or support.
		if (prefix.length() == 0) {
			return false;
		}
		final String branchName = branch.getName();
		int prefixOffset = 0;
		final RemoteName remote = branch.getRemoteName();
		// remote branch names start with "<remote>/", which is skipped before matching the prefix
		if (remote != null) {
			final String remoteName = remote.getName();
			// The checks require at least one character after "<remote>/"; e.g. "origin/feature/x"
			// with remote origin gives offset 7 and matches prefix "feature/".
			Check.isTrue(branchName.length() > remoteName.length() + 1);
			Check.isTrue(branchName.startsWith(remoteName));
			Check.isTrue(branchName.charAt(remoteName.length()) == '/');
			prefixOffset = remoteName.length() + 1;
		}
		return branchName.startsWith(prefix, prefixOffset);
	}

	private static boolean isConfigured(final ReadableConfig config) {
		// in this mode every branch name and prefix must be configured
		if (GitFlowConfig.svnEnabled) {
			// The versiontag prefix only has to exist as a key and may be empty, unlike the other
			// six values.
			return !StringUtils.isEmpty(config.getString("gitflow", "branch", "master")) && !StringUtils.isEmpty(config.getString("gitflow", "branch", "develop")) && !StringUtils.isEmpty(config.getString("gitflow", "prefix", "feature")) && !StringUtils.isEmpty(config.getString("gitflow", "prefix", "release")) && !StringUtils.isEmpty(config.getString("gitflow", "prefix", "hotfix")) && !StringUtils.isEmpty(config.getString("gitflow", "prefix", "support")) && config.getKeys("gitflow", "prefix").contains("versiontag");
		}
		// Outside svn mode any entry or subsection in a gitflow section counts as configured, even
		// one that readConfig does not use.
		final Set sections = config.getSections();
		for (final String section : (Set<String>) sections) {
			if (section.equals("gitflow")) {
				return config.getEntries(section).size() > 0 || config.getSubsections(section).size() > 0;
			}
		}
		return false;
	}

	private static String readBranchName(@NotNull final String key, @NotNull final String defaultValue, @NotNull final ReadableConfig config) {
		return readConfigValue("branch", key, defaultValue, config);
	}

	private static void writeBranchName(@NotNull final String key, @Nullable final String value, @NotNull final ReadableConfig config) {
		writeConfigValue("branch", key, value, config);
	}

	private static String readPrefix(@NotNull final String key, @NotNull final String defaultValue, @NotNull final ReadableConfig config) {
		return readConfigValue("prefix", key, defaultValue, config);
	}

	private static void writePrefix(@NotNull final String key, @Nullable final String value, @NotNull final ReadableConfig config) {
		writeConfigValue("prefix", key, value, config);
	}

	private static String readConfigValue(@Nullable final String subsection, @NotNull final String key, @NotNull final String defaultValue, @NotNull final ReadableConfig config) {
		final String value = config.getString("gitflow", subsection, key);
		// Only an absent key (null) yields the default; an empty string is returned as is.
		return (value != null) ? value : defaultValue;
	}

	private static void writeConfigValue(@Nullable final String subsection, @NotNull final String key, @Nullable final String value, @NotNull final ReadableConfig config) {
		// A null value removes the key instead of storing it; saving is left to the caller.
		if (value == null) {
			config.unset("gitflow", subsection, key);
		}
		else {
			config.setString("gitflow", subsection, key, value);
		}
	}
}
