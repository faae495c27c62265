// Stands in for the svngitkit operation base (GsOperation): runs under the repository's SVN lock, doing its work with `git svn`.
package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNProperty;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;

public abstract class SvnOperation {
    protected final SvnWorkingCopy workingCopy;
    @Nullable
    private SvnConfig config;

    protected SvnOperation(@NotNull SvnWorkingCopy workingCopy) {
        this.workingCopy = workingCopy;
    }

    public void setConfig(@Nullable SvnConfig config) {
        this.config = config;
    }

    @Nullable
    protected SvnConfig getConfig() {
        return config;
    }

    public final void execute(@NotNull ProgressAdapter progress) throws VcsException {
        Repository2 repository = workingCopy.getRepository();
        File lock = repository.getLockFile(SvnLocation.DEFAULT);
        try {
            Files.createDirectories(lock.getParentFile().toPath());
            Files.write(lock.toPath(), getClass().getSimpleName().getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE_NEW);
        } catch (IOException e) {
            throw new VcsException("The SVN repository is locked by another operation (" + lock + ")", e);
        }
        try {
            progress.checkCancelled();
            run(progress);
        } finally {
            lock.delete();
            repository.refreshState();
        }
    }

    public final void perform(@NotNull ProgressCallback callback) throws VcsException {
        execute(new ProgressAdapter(CommandResult.NONE, CancelFlag.NONE, OperationCallback.NONE));
        callback.onDone();
    }

    protected abstract void run(@NotNull ProgressAdapter progress) throws VcsException;

    /** Runs {@code git svn <args>}, with the authors file of the config where the command maps authors. */
    @NotNull
    protected final String gitSvn(@NotNull ProgressAdapter progress, @NotNull String... args) throws VcsException {
        List<String> all = new ArrayList<>(Arrays.asList(args));
        File authors = null;
        try {
            if (config != null && !config.getAuthors().isEmpty() && isAuthorsCommand(args[0])) {
                authors = File.createTempFile("svn-authors", ".txt");
                config.getAuthors().write(authors);
                all.add(1, "--authors-file=" + authors.getAbsolutePath());
            }
            return workingCopy.getBridge().git(progress, "svn", all.toArray(new String[0]));
        } catch (IOException e) {
            throw VcsException.wrap(e);
        } finally {
            if (authors != null) {
                authors.delete();
            }
        }
    }

    @NotNull
    protected final String git(@NotNull ProgressAdapter progress, @NotNull String command, @NotNull String... args) throws VcsException {
        return workingCopy.getBridge().git(progress, command, args);
    }

    private static boolean isAuthorsCommand(String command) {
        return command.equals("fetch") || command.equals("rebase") || command.equals("dcommit");
    }

    /** The files (not deleted) that the commits of {@code commit} since its newest git-svn commit change: those a push sends. */
    @NotNull
    protected final List<String> unpushedFiles(@NotNull ProgressAdapter progress, @NotNull String commit) throws VcsException {
        String base = git(progress, "log", "-1", "--first-parent", "--grep=^git-svn-id: ", "--format=%H", commit).trim();
        String files = git(progress, "diff", "--name-only", "-z", "--diff-filter=d", base, commit);
        return files.isEmpty() ? List.of() : List.of(files.split("\0"));
    }

    /** Sets svn:eol-style and svn:mime-type of the branch's {@code files} as their .gitattributes text/eol map them (EolRuleTable), in one SVN revision (a binary type like image/png stays);
     *  false when they have them already. */
    protected final boolean setEolProperties(@NotNull ProgressAdapter progress, @NotNull String path, @NotNull List<String> files) throws VcsException {
        if (files.isEmpty()) {
            return false;
        }
        List<String> args = new ArrayList<>(List.of("-z", "text", "eol", "--"));
        args.addAll(files);
        String[] attrs = git(progress, "check-attr", args.toArray(new String[0])).split("\0"); // path, attribute, value, ...
        Map<String, String[]> props = new TreeMap<>();
        SVNRepository svn = null;
        try {
            svn = workingCopy.openSession(workingCopy.getSvnUrl());
            for (int i = 0; i + 5 < attrs.length; i += 6) {
                TextAttribute text = TextAttribute.fromAttributeValue(toAttributeValue(attrs[i + 2]));
                ResolvedEolRule rule = EolRuleTable.getDefault().findRuleByAttributes(text, EolStyle.fromAttrValue(toAttributeValue(attrs[i + 5]))).toRule(text == TextAttribute.UNSET);
                String eol = rule.getEolStyle().getValue();
                String mime = rule.getMimeAttribute().getValue();
                if (eol != null || mime != null) {
                    SVNProperties current = new SVNProperties();
                    svn.getFile(path + "/" + attrs[i], -1, current, null);
                    if (eol != null && !eol.equals(current.getStringValue(SVNProperty.EOL_STYLE)) || mime != null && !mime.equals(MimeTypeAttribute.fromString(current.getStringValue(SVNProperty.MIME_TYPE)).getValue())) {
                        props.put(path + "/" + attrs[i], new String[]{eol, mime});
                    }
                }
            }
            if (props.isEmpty()) {
                return false;
            }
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
            return true;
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
