// Stands in for the svngitkit fetch (GsFetch): `git svn fetch`, svn:mergeinfo of the fetched tips as merge parents (MergeInfoEditor),
// text/eol attributes from svn:eol-style/svn:mime-type (EolRuleTable), then `git svn rebase --local` of the checked-out branch.
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.util.SVNDebugLog;
import org.tmatesoft.svn.util.SVNLogType;

public final class SvnFetchOperation extends SvnOperation {
    private static final Pattern GIT_SVN_ID = Pattern.compile("^git-svn-id: \\S+@(\\d+) \\S+", Pattern.MULTILINE);

    private final boolean allRemotes;
    private final boolean parentOnly;
    private final boolean rebase;

    SvnFetchOperation(@NotNull SvnWorkingCopy workingCopy, boolean allRemotes, boolean parentOnly, boolean rebase) {
        super(workingCopy);
        this.allRemotes = allRemotes;
        this.parentOnly = parentOnly;
        this.rebase = rebase;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        Repository2 repository = workingCopy.getRepository();
        CheckoutType checkout = repository.getWorkingTreeInfo().getCheckoutType();
        Map<String, CommitRef> before = new HashMap<>();
        for (Object branch : repository.getBranches()) {
            before.put(((LogEntry2) branch).getRefName(), repository.findRef((LogEntry2) branch));
        }
        if (allRemotes) {
            gitSvn(progress, "fetch", "--fetch-all");
        } else if (parentOnly && checkout != null) {
            gitSvn(progress, "fetch", "--parent");
        } else {
            gitSvn(progress, "fetch");
        }
        progress.checkCancelled();
        Map<LogEntry2, Integer> revisions = movedBranches(repository, before);
        addMergeParents(progress, repository, revisions);
        if (SvnIntegration.processEols) {
            addEolAttributes(progress, repository, revisions);
        }
        if (rebase && checkout == CheckoutType.BRANCH_CHECKOUT) {
            gitSvn(progress, "rebase", "--local");
        }
    }

    /** The SVN revision of each branch tip the fetch moved (tags left out). */
    @NotNull
    private static Map<LogEntry2, Integer> movedBranches(@NotNull Repository2 repository, @NotNull Map<String, CommitRef> before) throws VcsException {
        Map<LogEntry2, Integer> revisions = new LinkedHashMap<>();
        for (Object o : repository.getBranches()) {
            LogEntry2 branch = (LogEntry2) o;
            CommitRef tip = repository.findRef(branch);
            Matcher id = tip == null || branch.isTag() || tip.equals(before.get(branch.getRefName())) ? null
                    : GIT_SVN_ID.matcher(repository.lookupCommit(tip).getFullMessage());
            if (id != null && id.find()) {
                revisions.put(branch, Integer.parseInt(id.group(1)));
            }
        }
        return revisions;
    }

    /** Gives the files of the moved branches that have svn:eol-style or svn:mime-type the text/eol attributes these map to (EolRuleTable), in .git/info/attributes. */
    private void addEolAttributes(@NotNull ProgressAdapter progress, @NotNull Repository2 repository, @NotNull Map<LogEntry2, Integer> revisions) throws VcsException {
        if (revisions.isEmpty()) {
            return;
        }
        Map<String, String> lines = new TreeMap<>();
        SVNRepository svn = null;
        try {
            svn = workingCopy.openSession(workingCopy.getSvnUrl());
            for (Map.Entry<LogEntry2, Integer> moved : revisions.entrySet()) {
                addEolAttributes(progress, svn, moved.getKey().getPath(), "", moved.getValue(), lines);
            }
            File file = new File(repository.getGitDir(), "info/attributes");
            if (!lines.isEmpty()) {
                List<String> kept = new ArrayList<>();
                for (String line : file.exists() ? Files.readAllLines(file.toPath()) : List.<String>of()) {
                    if (!lines.containsKey(line.split(" ")[0])) {
                        kept.add(line);
                    }
                }
                kept.addAll(lines.values());
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), kept);
            }
        } catch (SVNException | IOException e) {
            throw VcsException.wrap(e);
        } finally {
            if (svn != null) {
                svn.closeSession();
            }
        }
    }

    private static void addEolAttributes(@NotNull ProgressAdapter progress, @NotNull SVNRepository svn, @NotNull String branch, @NotNull String dir, long revision, @NotNull Map<String, String> lines) throws SVNException {
        for (Object o : svn.getDir(dir.isEmpty() ? branch : branch + "/" + dir, revision, null, (Collection) null)) {
            SVNDirEntry entry = (SVNDirEntry) o;
            String path = dir.isEmpty() ? entry.getName() : dir + "/" + entry.getName();
            if (entry.getKind() == SVNNodeKind.DIR) {
                addEolAttributes(progress, svn, branch, path, revision, lines);
                continue;
            }
            SVNProperties properties = new SVNProperties();
            if (entry.hasProperties()) {
                svn.getFile(branch + "/" + path, revision, properties, null);
            }
            EolStyle2 eol = EolStyle2.fromString(properties.getStringValue(SVNProperty.EOL_STYLE));
            MimeTypeAttribute mime = MimeTypeAttribute.fromString(properties.getStringValue(SVNProperty.MIME_TYPE));
            if (eol != EolStyle2.UNSET || mime != MimeTypeAttribute.UNSET) {
                EolRule rule = EolRuleTable.getDefault().findRuleByValues(eol, mime);
                // git svn keeps the CRLF of svn:eol-style CRLF in its blobs: -text, so that git converts nothing
                TextAttribute text = rule.getEolAttribute() == EolStyle.CRLF ? TextAttribute.UNSET : rule.getTextAttribute();
                if (!EolRuleTable.getDefault().isStableRoundTripFor(eol, mime, text, rule.getEolAttribute(), text == TextAttribute.UNSET)) {
                    progress.onLine("The attributes of " + path + " give no svn:eol-style " + eol.getValue() + " back when it is pushed.");
                    continue;
                }
                lines.put("/" + path, "/" + path + attribute("text", TextAttribute.toAttributeValue(text)) + attribute("eol", EolStyle.toAttrValue(rule.getEolAttribute())));
            }
        }
    }

    @NotNull
    private static String attribute(@NotNull String name, @Nullable AttributeValue value) {
        return value == null ? "" : value == AttributeValue.SET ? " " + name : value == AttributeValue.UNSET ? " -" + name : " " + name + "=" + value.getValue();
    }

    /** Runs the svn:mergeinfo of each branch tip the fetch moved through MergeInfoEditor: git-svn adds the merge parents it
     *  knows; those from branches a parent-only fetch left out are added once the other branches are fetched. */
    private void addMergeParents(@NotNull ProgressAdapter progress, @NotNull Repository2 repository, @NotNull Map<LogEntry2, Integer> revisions) throws VcsException {
        if (revisions.isEmpty()) {
            return;
        }
        SVNRepository svn = null;
        try {
            SVNURL url = workingCopy.getSvnUrl();
            svn = workingCopy.openSession(url);
            String prefix = url.getPath().substring(svn.getRepositoryRoot(true).getPath().length()).replaceAll("^/+", "");
            Map<LogEntry2, String> mergeInfos = new LinkedHashMap<>();
            for (Map.Entry<LogEntry2, Integer> moved : revisions.entrySet()) {
                SVNProperties properties = new SVNProperties();
                svn.getDir(moved.getKey().getPath(), moved.getValue(), properties, (Collection) null);
                if (properties.getStringValue(SVNProperty.MERGE_INFO) != null) {
                    mergeInfos.put(moved.getKey(), properties.getStringValue(SVNProperty.MERGE_INFO));
                }
            }
            if (!mergeInfos.isEmpty() && parentOnly) {
                gitSvn(progress, "fetch");
            }
            RevisionContext context = new RevisionContext(repository, PathUtil.fromUrl(url));
            for (Map.Entry<LogEntry2, String> entry : mergeInfos.entrySet()) {
                CommitRef tip = repository.findRef(entry.getKey());
                DeltaEditor editor = new MergeInfoEditor(new RepoContext3(true), repository, context, prefix);
                if (LaunchSupport.DEBUG_LOGGING) { // the editor calls to the SVN debug log (logs/svn.log)
                    editor = new LoggingEditor(editor, new Log() {
                        public void debug(@NotNull String message) {
                            SVNDebugLog.getDefaultLog().logFine(SVNLogType.DEFAULT, message);
                        }

                        public void info(@NotNull String message) {
                            SVNDebugLog.getDefaultLog().log(SVNLogType.DEFAULT, message, java.util.logging.Level.INFO);
                        }
                    });
                }
                editor.openBranch(new BranchRef(entry.getKey().getRefName()), revisions.get(entry.getKey()));
                editor.changeDirProperty(SVNProperty.MERGE_INFO, SVNPropertyValue.create(entry.getValue()));
                editor.closeEdit();
                CommitRef written = repository.findRef(entry.getKey());
                if (written != null && !written.equals(tip)) {
                    setRevMap(repository, entry.getKey(), revisions.get(entry.getKey()), written);
                }
            }
        } catch (SVNException | IOException e) {
            throw VcsException.wrap(e);
        } finally {
            if (svn != null) {
                svn.closeSession();
            }
        }
    }

    /** Points git-svn's rev_map record of {@code revision} (4-byte revision, 20-byte commit id) at the rewritten commit. */
    private static void setRevMap(Repository2 repository, LogEntry2 branch, int revision, CommitRef commit) throws IOException {
        File[] maps = new File(repository.getGitDir(), "svn/" + branch.getRefName()).listFiles((dir, name) -> name.startsWith(".rev_map."));
        for (File map : maps == null ? new File[0] : maps) {
            try (RandomAccessFile file = new RandomAccessFile(map, "rw")) {
                for (long at = file.length() - 24; at >= 0; at -= 24) {
                    file.seek(at);
                    if (file.readInt() == revision) {
                        byte[] id = new byte[20];
                        commit.getObjectId().copyRawTo(id, 0);
                        file.write(id);
                        break;
                    }
                }
            }
        }
    }
}
