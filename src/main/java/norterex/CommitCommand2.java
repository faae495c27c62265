/*
 * Runs git commit in several forms. When a message is given, it goes to git through a temporary
 * file written by writeMessageFile rather than on the command line. Each public method builds an
 * argument list, calls the superclass execute("commit", ...), and removes the message file whether
 * git succeeds or fails. Two static boolean properties control the file: one picks the platform
 * encoding over UTF-8, and the other keeps the file after the command. Only commitFiles may run
 * git several times, amending the first commit with each later batch of paths.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CommitCommand2 extends PathspecFileCommand {
    /**
     * When true, writeMessageFile uses Settings.systemEncoding instead of UTF-8. The value is read
     * on each call.
     */
    private static final BooleanProp useSystemEncodingProp = new @QPropDescB(key = "commit.message.useSystemEncoding", def = false, needsRestart = false, desc = "By default, commit messages are UTF-8 encoded. To use the default encoding for your platform instead, set to `true`.") UseSystemEncodingProperty();
    /**
     * When true, deleteMessageFile leaves the file in place. commit does not consult this and
     * deletes its file regardless.
     */
    private static final BooleanProp keepFileProp = new @QPropDescB(key = "commit.message.keepFile", def = false, needsRestart = false, desc = "Commit messages will be stored in a temporary file that is specified to the Git command. By default they are deleted after the command. To prevent this, e.g. for investigating the executed commands, set this property to `true`.") KeepFileProperty();
    /**
     * The factory is passed to the superclass and also kept here, because the static message-file
     * helpers take it as an argument.
     */
    private final TempFileFactory tempFileFactory2;

    /**
     * Falls back to UTF-8 when the property is off or the system encoding is null, and writes an
     * empty file for a null message. The writer is closed before the path is returned, and any
     * IOException from creating or writing becomes a GitException2.
     */
    public static Path writeMessageFile(@Nullable String message, @org.jetbrains.annotations.NotNull TempFileFactory tempFileFactory3) throws GitException2 {
        String encoding = null;
        if (useSystemEncodingProp.getValue()) {
            encoding = Settings.systemEncoding;
        }
        String encoding2 = encoding == null ? "UTF-8" : encoding;
        try {
            Path messageFile = tempFileFactory3.createFile("commit", null);
            try (Writer writer = new OutputStreamWriter(Files.newOutputStream(messageFile), encoding2)) {
                writer.write(message != null ? message : "");
            }
            return messageFile;
        } catch (IOException e) {
            throw new GitException2("Could not create temporary file in the directory '" + tempFileFactory3 + "'.", e);
        }
    }

    public static void deleteMessageFile(Path messageFile) throws GitException2 {
        // Does nothing when the keep property is on. A file that is already gone is not an error,
        // but other IO failures are rethrown.
        if (!keepFileProp.getValue()) {
            try {
                Files.deleteIfExists(messageFile);
            } catch (IOException e) {
                throw new GitException2(e);
            }
        }
    }

    public CommitCommand2(@org.jetbrains.annotations.NotNull RepoKey repoKey2, @org.jetbrains.annotations.NotNull ProcessRunner2 processRunner2, @org.jetbrains.annotations.NotNull TempFileFactory tempFileFactory3) {
        super(repoKey2, processRunner2, tempFileFactory3);
        this.tempFileFactory2 = tempFileFactory3;
    }

    /**
     * Rewords the last commit. -o with no paths after -- amends using only the new message and
     * leaves staged changes out, and --allow-empty lets this succeed even if the commit changes
     * nothing.
     */
    public void amendWithMessage(@org.jetbrains.annotations.NotNull String msg, @org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3) throws GitException2 {
        List args = new ArrayList();
        args.add("--allow-empty");
        args.add("--amend");
        Path messageFile = writeMessageFile(msg, this.tempFileFactory2);
        // The path is passed with forward slashes, so a\b\commit becomes a/b/commit.
        args.add("--file=" + PathUtils.toPathString(messageFile).replace(File.separatorChar, '/'));
        args.add("-o");
        args.add("--");
        try {
            execute("commit", args, monitor3);
        } finally {
            deleteMessageFile(messageFile);
        }
    }

    public void commitFiles(List pathsOld, String message, boolean amend, boolean signoff, boolean noVerify, @org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3, CommandResult commandResult) throws GitException2 {
        List args = new ArrayList();
        // An empty path list would make git refuse the commit, so --allow-empty is added.
        if (pathsOld.isEmpty()) {
            args.add("--allow-empty");
        }
        if (amend) {
            args.add("--amend");
        }
        if (signoff) {
            args.add("--signoff");
        }
        if (noVerify) {
            args.add("--no-verify");
        }
        Path messageFile = writeMessageFile(message, this.tempFileFactory2);
        args.add("--file=" + PathUtils.toPathString(messageFile).replace(File.separatorChar, '/'));
        // -o commits only the listed paths and ignores anything else that is staged.
        args.add("-o");
        try {
            // Without pathspec-file support, paths go on the command line in batches, one git
            // commit per batch.
            if (!usePathspecFile()) {
                List resolvedPaths = resolveAll(pathsOld);
                boolean commitAdded = false;
                try {
                    Iterator batches = new BatchIterator(splitIntoBatches(resolvedPaths), commandResult);
                    while (batches.hasNext()) {
                        List subPaths = (List) batches.next();
                        List subArgs = new ArrayList();
                        // later batches extend the commit created by the first one
                        if (commitAdded && !amend) {
                            subArgs.add("--amend");
                        }
                        // The order is --amend (if added), then the shared flags, then the batch's
                        // repository paths. For example, with three batches and amend false, the
                        // second and third runs start with --amend.
                        subArgs.addAll(args);
                        subArgs.addAll(toRepoPaths(subPaths));
                        execute("commit", subArgs, monitor3);
                        commitAdded = true;
                    }
                } catch (GitException2 e) {
                    // A failure after the first batch has committed leaves a partial commit, so
                    // the error is wrapped with guidance. A failure on the first batch is rethrown
                    // unchanged.
                    if (commitAdded) {
                        throw new GitException2("One of multiple commits has failed, so only a part of all selected files have been committed. You may undo the commit or fix the problem and continue to commit the remaining files with having 'amend' option set.", e);
                    }
                    throw e;
                }
            } else {
                runWithPathspec("commit", pathsOld, args, monitor3, commandResult, new int[0]);
            }
        } finally {
            deleteMessageFile(messageFile);
        }
    }

    public void commit(@Nullable String message, boolean amend, boolean enforceSimple, boolean allowEmpty, boolean signoff, boolean noVerify, @Nullable Credentials2 author, @org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3, CommandResult commandResult) throws GitException2 {
        // MERGE_HEAD is removed first so that git records an ordinary commit rather than a merge.
        // If it cannot be deleted, the method aborts before git runs; if it is missing, that is
        // only logged.
        if (enforceSimple) {
            Path head = RepoConfig.getGitDir(getContext2()).resolve("MERGE_HEAD");
            if (Files.isRegularFile(head)) {
                if (!PathUtils.deleteFile(head)) {
                    monitor3.onError("Could not delete file " + PathUtils.toPathString(head) + ".");
                    throw new GitException2("Could not enforce simple (not merge) commit.");
                }
            } else {
                LOG.info("enforceSimpleCommit, but " + head + " not found.");
            }
        }
        List args = new ArrayList();
        // This cleanup mode trims surrounding whitespace but keeps lines that start with #.
        args.add("--cleanup=whitespace");
        if (amend) {
            args.add("--amend");
        }
        if (allowEmpty) {
            args.add("--allow-empty");
        }
        if (signoff) {
            args.add("--signoff");
        }
        if (noVerify) {
            args.add("--no-verify");
        }
        if (author != null) {
            // Name and email form 'Name <email> ', and the date comes from the same credentials,
            // so identity and time are overridden together.
            StringBuilder autorName = new StringBuilder();
            autorName.append(author.getName()).append(" <").append(author.getEmail()).append("> ");
            args.add("--author='" + autorName.toString() + "'");
            args.add("--date='" + ConfigFiles.formatDate(author) + "'");
        }
        Path messageFile = null;
        if (message != null) {
            messageFile = writeMessageFile(message, this.tempFileFactory2);
            args.add("--file=" + PathUtils.toPathString(messageFile));
        } else {
            // A null message is allowed only when amending. --no-edit keeps the existing message,
            // and no file is written.
            Check.check(amend);
            args.add("--no-edit");
        }
        try {
            execute("commit", args, monitor3);
            commandResult.setProgress(1, 1);
        } catch (Throwable th) {
            // On failure the file is deleted before the error is rethrown. If that deletion fails,
            // its GitException2 replaces the original error.
            try {
                if (messageFile != null) {
                    Files.deleteIfExists(messageFile);
                }
            } catch (IOException e2) {
                throw new GitException2(e2);
            }
            throw th;
        }
        try {
            if (messageFile != null) {
                Files.deleteIfExists(messageFile);
            }
        } catch (IOException e) {
            throw new GitException2(e);
        }
    }

    /**
     * Commits the current index with the given message; --allow-empty lets this succeed when
     * nothing is staged.
     */
    public void commitWithMessage(@org.jetbrains.annotations.NotNull String msg, @org.jetbrains.annotations.NotNull ProgressMonitor3 monitor3) throws GitException2 {
        List args = new ArrayList();
        args.add("--allow-empty");
        Path messageFile = writeMessageFile(msg, this.tempFileFactory2);
        args.add("--file=" + PathUtils.toPathString(messageFile));
        try {
            execute("commit", args, monitor3);
        } finally {
            deleteMessageFile(messageFile);
        }
    }
}
