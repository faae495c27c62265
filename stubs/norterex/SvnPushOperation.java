// Stands in for the svngitkit push (GsPush): creates the SVN branch path (SVNKit copy), sends the commits there with `git svn dcommit --commit-url`,
// then sets svn:eol-style/svn:mime-type from .gitattributes (SVNKit).
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;

public final class SvnPushOperation extends SvnOperation {
    private final NodeProps nodeProps;
    private final RefMapper mapper;
    private String branchPath;
    private boolean force;

    SvnPushOperation(@NotNull SvnWorkingCopy workingCopy, @NotNull NodeProps nodeProps, @NotNull RefMapper mapper) {
        super(workingCopy);
        this.nodeProps = nodeProps;
        this.mapper = mapper;
    }

    public void setBranchPath(@NotNull String branchPath) {
        this.branchPath = branchPath;
    }

    /** Replace the SVN branch when it exists already. */
    public void setForce(boolean force) {
        this.force = force;
    }

    @Override
    protected void run(@NotNull ProgressAdapter progress) throws VcsException {
        SvnBranchRef target = mapper.mapRef(Check.notNull(branchPath), new SvnBranchRef(SvnRefName.of(branchPath), SvnRefKind.SVN_REF, -1));
        String path = target.getName().toString().replaceAll("^/+", "");
        Repository2 repository = workingCopy.getRepository();
        LogEntry2 existing = null;
        LogEntry2 upstream = null;
        for (Object o : repository.getBranches()) {
            LogEntry2 entry = (LogEntry2) o;
            if (entry.getPath().equals(path)) {
                existing = entry;
            }
            if (entry.isTrunk()) {
                upstream = entry;
            }
        }
        if (existing != null && force) {
            workingCopy.delete(path, "Replace branch " + path);
            existing = null;
        }
        if (existing == null) {
            if (upstream == null) {
                throw new VcsException("The SVN repository has no trunk to branch " + path + " from.");
            }
            workingCopy.copy(upstream.getPath(), path, "Create branch " + path);
        }
        if (nodeProps.isEnabled()) {
            progress.onLine("git svn sends no SVN properties; svn:ignore and svn:externals stay as they are.");
        }
        String url = workingCopy.getSvnUrl().toString() + "/" + path;
        gitSvn(progress, "dcommit", "--no-rebase", "--commit-url", url);
        if (nodeProps.getThird()) {
            setEolProperties(progress, path);
        }
        gitSvn(progress, "fetch");
    }

    /** Sets svn:eol-style and svn:mime-type of the branch's files as their .gitattributes text/eol map them (EolRuleTable), in one SVN revision. */
    private void setEolProperties(@NotNull ProgressAdapter progress, @NotNull String path) throws VcsException {
        List<String> args = new ArrayList<>(List.of("-z", "text", "eol", "--"));
        args.addAll(List.of(git(progress, "ls-tree", "-r", "-z", "--name-only", "HEAD").split("\0")));
        String[] attrs = git(progress, "check-attr", args.toArray(new String[0])).split("\0"); // path, attribute, value, ...
        Map<String, String[]> props = new TreeMap<>();
        for (int i = 0; i + 5 < attrs.length; i += 6) {
            TextAttribute text = TextAttribute.fromAttributeValue(toAttributeValue(attrs[i + 2]));
            ResolvedEolRule rule = EolRuleTable.getDefault().findRuleByAttributes(text, EolStyle.fromAttrValue(toAttributeValue(attrs[i + 5]))).toRule(text == TextAttribute.UNSET);
            if (rule.getEolStyle().getValue() != null || rule.getMimeAttribute().getValue() != null) {
                props.put(path + "/" + attrs[i], new String[]{rule.getEolStyle().getValue(), rule.getMimeAttribute().getValue()});
            }
        }
        if (props.isEmpty()) {
            return;
        }
        SVNRepository svn = null;
        try {
            svn = workingCopy.openSession(workingCopy.getSvnUrl());
            ISVNEditor editor = svn.getCommitEditor("Set svn:eol-style and svn:mime-type of " + path + " from .gitattributes", null);
            editor.openRoot(-1);
            List<String> open = new ArrayList<>();
            for (Map.Entry<String, String[]> file : props.entrySet()) {
                String[] parts = file.getKey().split("/");
                int common = 0;
                while (common < open.size() && common < parts.length - 1 && open.get(common).equals(parts[common])) {
                    common++;
                }
                while (open.size() > common) {
                    open.remove(open.size() - 1);
                    editor.closeDir();
                }
                while (open.size() < parts.length - 1) {
                    open.add(parts[open.size()]);
                    editor.openDir(String.join("/", open), -1);
                }
                editor.openFile(file.getKey(), -1);
                for (int p = 0; p < 2; p++) {
                    if (file.getValue()[p] != null) {
                        editor.changeFileProperty(file.getKey(), p == 0 ? SVNProperty.EOL_STYLE : SVNProperty.MIME_TYPE, SVNPropertyValue.create(file.getValue()[p]));
                    }
                }
                editor.closeFile(file.getKey(), null);
            }
            for (int i = 0; i <= open.size(); i++) {
                editor.closeDir();
            }
            editor.closeEdit();
        } catch (SVNException e) {
            throw VcsException.wrap(e);
        } finally {
            if (svn != null) {
                svn.closeSession();
            }
        }
    }

    @Nullable
    private static AttributeValue toAttributeValue(@NotNull String info) {
        return info.equals("unspecified") ? null : info.equals("set") ? AttributeValue.SET : info.equals("unset") ? AttributeValue.UNSET : AttributeValue.fromString(info);
    }
}
