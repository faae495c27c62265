/*
 * Decides whether a repository uses Gerrit and which remotes point to it, and later picks one of
 * those remotes for a branch. detect requires a commit-msg hook in the git directory and can also
 * require that the hook mentions Gerrit Code Review. It then tries three rules in turn: the
 * review.remote setting, a URL ending in ":29418", and a repository with a single remote. A
 * resolver is built only with at least one remote. resolveRemote then narrows that list using the
 * branch's own remote and its host.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GerritRemoteResolver {

    private static final Logger log =
        LoggerFactory.getLogger("norterex.gerrit");

    /**
     * With the default of true the hook text is checked; switching it off makes any existing
     * commit-msg hook enough for detection.
     */
    private static final BooleanProp checkHookContent =
            new @QPropDescB(key = "gerrit.checkCommitMsgHookContent", def = true, desc =
                    "Set to 'true' to check the .git/hooks/commit-msg hook content to avoid false-positive Gerrit detection.",
                    needsRestart = false) HookContentProperty();

    /**
     * Non-empty, as the constructor checks, and holds only the remotes that detect accepted.
     */
    private final List remotes;
    private final RepoRefs remoteSource;

    private GerritRemoteResolver(@NotNull List remotes, @NotNull RepoRefs remoteSource) {
        Check.isTrue(remotes.size() >= 1);
        this.remotes = remotes;
        this.remoteSource = remoteSource;
    }

    @Nullable
    public static GerritRemoteResolver detect(@NotNull RepoConfig repoConfig,
                                              @NotNull RepoRefs remoteSource) {
        Path hookPath = PathUtils.findExisting(RepoSource.resolve(repoConfig.getGitDir(), "commit-msg"));

        if (hookPath == null) {
            log.info("No hook found.");
            return null;
        }

        // The property is tested first, so with it off the hook file is never opened.
        if (checkHookContent.getValue() && !isGerritHook(hookPath)) {
            log.info("Hook found, but not Gerrit hook.");
            return null;
        }

        String overridden = repoConfig.getConfig().getString("review", null, "remote");
        List remotes = remoteSource.getRefInfos();
        List result = new ArrayList();
        // Every remote whose name equals review.remote is taken. If none matches, detection falls
        // through to the port rule instead of failing.
        if (overridden != null) {
            for (RefInfo remote : (List<RefInfo>) remotes) {
                if (remote.getName().equals(overridden)) {
                    log.info("Gerrit remote \'" + remote.getName() +
                            "\' detected, as configured by review.remote.");
                    result.add(remote);
                }
            }
        }

        if (result.isEmpty()) {
            for (RefInfo remote : (List<RefInfo>) remotes) {
                String urlText = remote.getAddress().getAddress(false);
                // Example: address text "host:29418" matches, but "host:29418/project" does not,
                // since only the end of the text is checked.
                if (urlText != null && urlText.endsWith(":29418")) {
                    log.info("Gerrit remote \'" + remote.getName() +
                            "\' detected by port.");
                    result.add(remote);
                }
            }
        }

        // Last resort: a lone remote is assumed to be Gerrit, while two or more unmatched remotes
        // give no resolver.
        if (result.isEmpty() && remotes.size() == 1) {
            RefInfo remote = (RefInfo) remotes.get(0);
            result.add(remote);
            log.info("Gerrit remote \'" + remote.getName() +
                    "\' detected as unique remote.");
        }

        if (result.isEmpty()) {
            log.info("Could not determine any Gerrit remote");
            return null;
        } else {
            log.info("Determined " + result + " Gerrit remotes.");
            return new GerritRemoteResolver(result, remoteSource);
        }
    }

    @Nullable
    public RefInfo resolveRemote(@NotNull BranchName ref) {
        // With one accepted remote, that remote is returned for any branch, even one that tracks
        // another remote.
        if (remotes.size() == 1) {
            return (RefInfo) remotes.get(0);
        } else {
            RemoteName remoteName = ref.getRemoteName();
            // A branch with no remote name, or with a name that remoteSource does not know, leaves
            // candidate null. Then no host can match and only the general rule below applies.
            RefInfo candidate = remoteName != null ? remoteSource.getRefInfo(remoteName) : null;
            Set remotesWithMatchingHosts = new HashSet();
            Set uniquePublicRemotes = new HashSet();

            for (RefInfo remote : (List<RefInfo>) remotes) {
                uniquePublicRemotes.add(remote);
                // Matching is by host, not by name, so two accepted remotes on the branch remote's
                // host give two matches and no unique answer.
                if (candidate != null && candidate.getHost().equals(remote.getHost())) {
                    remotesWithMatchingHosts.add(remote);
                }
            }

            // Exactly one host match is returned; with several, the method only logs and falls
            // through.
            if (remotesWithMatchingHosts.size() >= 1) {
                if (remotesWithMatchingHosts.size() < 2) {
                    RefInfo result =
                            (RefInfo) remotesWithMatchingHosts.iterator().next();
                    log.info("Determined unique tracked Gerrit remote " + result.getDisplayName() +
                            ".");
                    return result;
                }

                log.info("Could not determine unique tracked Gerrit remote.");
            }

            // The fallback succeeds only when the set holds one remote. Otherwise it returns null,
            // and GerritPushPlugin then hides its push action.
            if (uniquePublicRemotes.size() >= 2) {
                log.info("Could not determine unique general Gerrit remote.");
                return null;
            } else {
                RefInfo result2 =
                        (RefInfo) uniquePublicRemotes.iterator().next();
                log.info("Determined unique general Gerrit remote " + result2.getDisplayName() +
                        ".");
                return result2;
            }
        }
    }

    /**
     * Scans line by line, lower-casing each line, for "gerrit code review" and returns at the
     * first hit. A read failure is logged and treated as not Gerrit, which makes detect return
     * null.
     */
    private static boolean isGerritHook(Path hookPath) {
        try {
            try (BufferedReader reader = PathUtils.openReader(hookPath, true)) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    if (line.toLowerCase().contains("gerrit code review")) {
                        return true;
                    }
                }
                return false;
            }
        } catch (IOException e) {
            log.warn(e.getMessage());
            return false;
        }
    }
}
