/*
 * Drives "git submodule" init, update, add, deinit and sync for paths inside the repository, plus
 * "git rm" and "git add" when removing a submodule. It also edits submodule entries in the
 * repository config directly, using the open-edit, set, save sequence. Command paths go through
 * relativePath, while config keys go through resolveUrl. removeSubmodule chains status, deinit, rm
 * --cached and add, in that order.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SubmoduleCommand extends PathspecCommand {
  private final RepoConfig repository;
  private final RenameSupport context;

  public SubmoduleCommand(@NotNull RepoKey key, @NotNull ProcessRunner2 runner, @NotNull RepoConfig repository, @NotNull RenameSupport context) {
    super(key, runner);
    this.repository = repository;
    this.context = context;
  }

  public void initAll(@NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("init");
    execute("submodule", args, monitor, true, null, null, null);
  }

  public void initSubmodule(Range path, ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("init");
    // The single resolved path is converted to a repo path, so exactly one path follows "init".
    args.addAll(toRepoPaths(Collections.singletonList(this.resolvePath(path))));
    this.execute("submodule", args, monitor, true, null, null, null);
  }

  public void setSubmoduleUrl(Range path, RemoteUrl url, ProgressMonitor3 monitor) throws GitException2 {
    ConfigStore2 config = this.repository.getConfig();
    // The config edit is opened, one key is set and the config is saved, in this order, each time
    // the method runs.
    config.beginEdit();
    // The subsection is whatever resolveUrl returns for the path, so the key written is
    // submodule.<that value>.url.
    config.setString("submodule", this.resolveUrl(path), "url", url.toUrlString(true));
    config.save();
  }

  public void setActive(Range path, boolean active) throws GitException2 {
    ConfigStore2 config = this.repository.getConfig();
    config.beginEdit();
    config.setBoolean("submodule", this.resolveUrl(path), "active", active);
    config.save();
  }

  /**
   * Fetching is the default; fetch=false adds --no-fetch and init=true adds --init before the
   * path.
   */
  public void updateSubmodule(@NotNull Range path, boolean init, boolean fetch, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("update");
    if (!fetch) {
      args.add("--no-fetch");
    }

    if (init) {
      args.add("--init");
    }

    args.addAll(this.toRepoPaths(Collections.singletonList(this.resolvePath(path))));
    GitMessageHandler handler = new GitMessageHandler(monitor, null);
    SubmoduleIndex index = SubmoduleIndex.load(RepositoryAccess.of(this.repository), null);
    String url = null;
    Iterator iterator = index.getEntries().iterator();

    while(iterator.hasNext()) {
      GitSubmodule entry = (GitSubmodule)iterator.next();
      // Stops at the first index entry whose path equals `path`, preferring its own URL and
      // falling back to its default URL; with no match the url stays null.
      if (entry.getPath().equals(path)) {
        url = entry.getUrl();
        if (url == null) {
          url = entry.getDefaultUrl();
        }
        break;
      }
    }

    url = StringUtils.normalize((String)url);
    if (url == null) {
      // A submodule with no usable URL fails here, before any git process starts.
      throw new GitException2("Could not determine URL for submodule " + path + ". Is it correctly initialized?");
    } else {
      // A relative URL such as ../lib is resolved against the URL of the remote named origin, but
      // only when that remote exists and resolution returns non-null; otherwise it stays as it is.
      if (url.startsWith(".")) {
        RefInfo ref = RepoRefs.load(this.repository).getRefInfo(new RemoteName("origin"));
        if (ref != null) {
          RemoteUrl base = RemoteUrl.resolve(ref.getUrl(), (String)url);
          if (base != null) {
            url = base.toUrlString(false);
          }
        }
      }

      this.execute("submodule", args, handler, true, null, null);
    }
  }

  public void addSubmodule(Range path, RemoteUrl url, RemoteUrl remote, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("add");
    args.add("--");
    args.add(url.toUrlString(true));
    // "--" precedes the URL, so a URL starting with '-' is not read as an option.
    args.add(this.relativePath(path));
    this.execute("submodule", args, new GitMessageHandler(monitor, null), true, null, null);
  }

  public void deinitSubmodule(Range path, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("deinit");
    args.add(this.relativePath(path));
    this.execute("submodule", args, monitor);
  }

  public void removeSubmodule(Range path, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    // removeSubmodule runs four git steps strictly in sequence, with the first status run
    // reporting to ProgressMonitor3.SILENT.
    this.execute("status", new ArrayList(), ProgressMonitor3.SILENT);
    List args = new ArrayList();
    args.add("deinit");
    args.add(this.relativePath(path));
    this.execute("submodule", args, new GitMessageHandler(monitor, null), false, null, new int[]{1}, null);
    args = new ArrayList();
    args.add("--force");
    args.add("--cached");
    args.add(this.relativePath(path));
    // --cached removes the submodule from the index only, and --force lets that happen even when
    // the index and working tree differ.
    this.execute("rm", args, monitor);
    // select stores its result in the static SubmoduleIndex.selected, which the next "add" reads,
    // so these two steps must stay together and in order.
    SubmoduleIndex.select(this.repository, path);
    args = new ArrayList();
    args.add(this.relativePath(SubmoduleIndex.selected));
    this.execute("add", args, monitor);
  }

  public void syncSubmodule(Range path, @NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("sync");
    args.add(this.relativePath(path));
    this.execute("submodule", args, monitor, true, null, null, null);
  }

  public void syncAll(@NotNull ProgressMonitor3 monitor) throws GitException2 {
    List<String> args = new ArrayList();
    args.add("sync");
    this.execute("submodule", args, monitor, true, null, null, null);
  }

  /**
   * Resolves the range, makes it relative to the repository and uses '/' separators, e.g.
   * libs\core becomes libs/core.
   */
  private String relativePath(Range path) throws WorkingTreeException {
    return toRelativePath(this.resolvePath(path)).replace(File.separatorChar, '/');
  }

  /**
   * Falls back to the plain path string when the submodule index has no value for the path.
   */
  private String resolveUrl(@NotNull Range path) throws GitException2 {
    if (path == null) {
      invalidArgument(12);
    }

    SubmoduleIndex index = SubmoduleIndex.load(RepositoryAccess.of(this.repository), null);
    String url = index.urlFor(path);
    return url != null ? url : path.getPath();
  }

  private static void invalidArgument(int argument) {
    Object[] os = new Object[1];
    switch(argument) {
      case 1:
      case 8:
      case 9:
      case 10:
        os[0] = "1";
        break;
      case 2:
        os[0] = "2";
        break;
      case 3:
      case 6:
      case 7:
        os[0] = "3";
        break;
      default:
        os[0] = "0";
    }

    String msg = String.format("Argument %s for @NotNull parameter must not be null", os);
    IllegalArgumentException ex = new IllegalArgumentException(msg);
    throw ex;
  }
}
