/*
 * Computes the working-tree status of a Git repository by walking the file system and comparing
 * what it finds with the index, and sends each file, directory and submodule status to a
 * ScanListener. The static factories read core.* settings, resolve the global excludes file and
 * build an instance. scan must run before scanPaths, because it fills the scope, status map and
 * LFS state that scanPaths and its helpers read. scanPaths walks the symlink-resolved work tree
 * with a ScanVisitor, then passes index entries the visitor collected to processEntry, which
 * recurses into children and hands off to processPath, reportEntry or reportSubmodule. Per-pass
 * state (seen, sentPaths, ignoreRules, dirRules) is shared between the visitor and these reporting
 * methods.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.FileSystemException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusScanner
{
   /**
    * Trace level enables the one-line F/D/S entries written by the report helpers, and debug level
    * enables scan progress messages; forceLogging raises those progress messages to info.
    */
   static final Logger log = LoggerFactory.getLogger("norterex.status.scanner");

   /**
    * Optional path suffix read from settings. When it is set, traceStatus logs at info any
    * submodule status whose normalized path ends with it; the null default turns tracing off.
    */
   private static final String tracePath = Settings.getString("status.tracePath", null);

   /**
    * getValue is read each time a factory runs, so with needsRestart=false a change applies to the
    * next scanner built. When false, processPath records untracked directories with an empty node
    * and does not descend into them.
    */
   private static final BooleanProp scanUntrackedProp = new @QPropDescB(key = "status.scanUntrackedDirectories", def = true, needsRestart = false, desc = "Set to 'false' to not scan into untracked directories.") ScanUntrackedProp();
   /**
    * Has an effect only when the repository also reports LFS support (see buildScanner). When it
    * applies, reportTrackedEntry asks dirRules whether each HEAD path is lockable.
    */
   private static final BooleanProp evaluateLfsLockableProp = new @QPropDescB(key = "status.evaluateLfsLockableState", def = false, needsRestart = false, desc = "To evaluate and display Git-LFS 'lockable' state, set this property to `true`. This may result in significantly slower refreshing, though, depening on the size of your `.gitattributes` files.") LfsLockableProp();

   /**
    * Defaults to on for debug builds. When true, relocatePath cross-checks real paths and
    * scanPaths verifies that every path sent to the listener appears in the result. It is a
    * mutable static, so enableAssertions affects every scanner in the process.
    */
   static boolean assertionsEnabled = Settings.getBoolean("core.status.assertions", ConfigDefault.isDebugBuild());
   /**
    * Once set by forceLogging() it stays on for the whole process: isLogEnabled then always
    * returns true and logMessage logs at info whatever the configured level.
    */
   private static boolean forceLogging = false;

   public static void enableAssertions()
   {
      assertionsEnabled = true;
   }

   public static void forceLogging()
   {
      forceLogging = true;
   }

   /**
    * Builds a scanner from the current property values without running scan. The caller must call
    * scan before scanPaths or getModifiedPaths, because scope and statusMap stay null until then.
    */
   public static StatusScanner createScanner(IndexAccess index, @NotNull RepositoryContext context) throws IOException, GitException2
   {
      return buildScanner(index, context, scanUntrackedProp.getValue(), evaluateLfsLockableProp.getValue());
   }

   /**
    * Same as createScannerWithFlags, using the current property values for descending into
    * untracked directories and for LFS lockable evaluation; the returned scanner has already run
    * scan.
    */
   public static StatusScanner createScannerForRepo(@NotNull ScanScope target, @NotNull RepositoryContext context)
   {
      return createScannerWithFlags(target, context, scanUntrackedProp.getValue(), evaluateLfsLockableProp.getValue());
   }

   @SneakyThrows
   public static StatusScanner createScannerWithFlags(@NotNull ScanScope target, @NotNull RepositoryContext context, boolean untracked, boolean lfsLockable)
   {
      try
      {
         // A repository without an index fails with GitException2 instead of returning a scanner
         // that would break later.
         IndexAccess index = context.getRepository().getIndex();
         if (null == index)
            throw new GitException2("Repository has no Index."); //NON-NLS

         StatusScanner scanner = buildScanner(index, context, untracked, lfsLockable);
         // The scope is built with the scanner's own ignoreCase so later containment checks follow
         // core.ignorecase; rename support comes from the context's view.
         scanner.scan(new RepoIndex(target.getPaths(), scanner.ignoreCase), context, context.getView());
         return scanner;
      }
      catch (IOException e)
      {
         // IOException from building or scanning is wrapped, so callers only deal with
         // GitException2.
         throw new GitException2(e);
      }
   }

   /**
    * Resolves the global excludes file from core.excludesfile. When it is unset,
    * $XDG_CONFIG_HOME/git/ignore is used, or else .config/git/ignore under the environment's user
    * home. "~/x" resolves x against that home, and "~name/x" resolves against the home's parent
    * plus name. Any other value is used as is when absolute, and otherwise resolved against
    * repoDir. Returns null only when the home has no parent.
    */
   @Nullable
   public static Path resolveExcludesFile(@NotNull Path repoDir, @NotNull ReadableConfig config, @NotNull ExecutionEnvironment workingTree)
      throws IOException
   {
      String name = config.getString("core", null, "excludesfile"); //NON-NLS
      if (null == name)
      {
         String xdg = System.getenv("XDG_CONFIG_HOME"); //NON-NLS
         if (null != xdg)
            return PathUtils.get(xdg, "git/ignore"); //NON-NLS
         else
            return getWorkTreeDir(workingTree).resolve(".config/git/ignore"); //NON-NLS
      }
      else if (name.startsWith("~/")) //NON-NLS
      {
         // substring(2) drops the "~/" prefix, e.g. "~/.gitignore_global" resolves to
         // .gitignore_global under the user home.
         return PathUtils.resolve(getWorkTreeDir(workingTree), name.substring(2));
      }
      else if (name.startsWith("~") && name.contains("/")) //NON-NLS
      {
         // The text between "~" and the first slash names the sibling directory, e.g. "~dev/ign"
         // gives "dev".
         String userDirectory = name.substring(1, name.indexOf("/"));
         // Other users' homes are taken to sit beside the current home, e.g. home /home/me gives
         // parent /home, and "dev" resolves to /home/dev. The rest of the value, from the slash
         // on, is then passed to PathUtils.resolve.
         Path parent = getWorkTreeDir(workingTree).getParent();
         if (null == parent)
            return null;
         else
            return PathUtils.resolve(parent.resolve(userDirectory), name.substring(name.indexOf("/")));
      }

      // Reached only after the tilde cases, so a name such as "~abc", with no slash, is parsed as
      // a literal path.
      Path path = PathUtils.parse(name);

      if (path.isAbsolute())
         return path;
      else
         return PathUtils.resolve(repoDir, name);
   }

   /**
    * Runs the LFS state refresh first, then returns whatever index the repository config holds,
    * which may be null.
    */
   @Nullable
   public static IndexAccess loadIndex(@NotNull Collection changedRepositories, @NotNull RepoConfig repoConfig, @NotNull RepoLocator context) throws GitException2
   {
      updateLfsStates(repoConfig, context);

      return repoConfig.getIndex();
   }

   /**
    * Returns without a refresh when lfs/objects under the git dir is not a directory or is empty.
    * Otherwise it runs an index refresh through IndexCommand for the repository path.
    */
   public static void updateLfsStates(@NotNull RepoConfig repoConfig, @NotNull RepoLocator context) throws GitException2
   {
      Path lfsDir = repoConfig.getGitDir().resolve("lfs/objects"); //NON-NLS
      if (!Files.isDirectory(lfsDir))
         return;

      if (ProcessUtils.isEmptyDirectory(lfsDir))
         return;

      log.info("Updating Git-LFS states"); //NON-NLS
      new IndexCommand(new RepoKey(repoConfig.getPath()), context).refresh(true);
   }

   /**
    * Decides whether an I/O error on a path is one of the known unreadable system directories. On
    * Windows that is only "system volume information" with AccessDeniedException; on macOS it is
    * only ".trash" with any FileSystemException. Names are compared lowercased. Other platforms,
    * and paths whose getFileName is null, always give false.
    */
   public static boolean isIgnorableError(Path path, IOException e)
   {
      if (Platform.isWindows())
      {
         /*
          * Skip directories on Windows that can't be read (System Volume Information)
         */
         Path fileName = path.getFileName();

         return fileName != null
            && fileName.toString().toLowerCase().equals("system volume information") //NON-NLS
            && e instanceof AccessDeniedException;
      }
      else if (Platform.isMac())
      {
         /*
           Internal macOS directory that cannot be read, accessed or stat'ed
          */
         Path fileName = path.getFileName();

         return fileName != null
            && fileName.toString().toLowerCase().equals(".trash") //NON-NLS
            && e instanceof FileSystemException;
      }
      else
      {
         return false;
      }
   }

   /**
    * Work-tree key: it gives the walk root and resolves Range paths to file system paths.
    */
   final RepoKey workTree;
   private final Path gitDir;
   private final IndexAccess index;
   /**
    * Index view used for entry lookups, content comparison and attribute info; scan initializes it
    * before each pass.
    */
   final IndexView attributes;
   private final boolean attributesSupported;
   private final boolean sparseCheckout;
   /**
    * Boxed so that null can mean "not on macOS". pathToString normalizes symlink targets only when
    * this is Boolean.FALSE.
    */
   final Boolean precomposeUnicode;

   /**
    * Value of core.ignorecase. It is passed to the ignore rules, to the attribute initialization
    * and to RepoIndex, so all path matching uses the same case sensitivity.
    */
   final boolean ignoreCase;

   final ExecutionEnvironment environment;

   private final boolean descendUntracked;
   private final boolean evaluateLfsLockable;

   private final StatusOptions scanOptions;
   private final ProgressHandle progress;
   private final RepoLocator lfsContext;

   /**
    * Paths sent through reportEntry, recorded only while assertionsEnabled. The set is never
    * cleared, so on one scanner it builds up across scanPaths calls.
    */
   private final Set sentPaths = new HashSet();

   /**
    * Private: only buildScanner creates instances, after it has read the configuration. The
    * attributesSupported parameter receives the fastLog value that buildScanner derives from the
    * context.
    */
   private StatusScanner(RepoKey workTree, Path gitDir, IndexAccess index, IndexView attributes,
      boolean ignoreCase, boolean descendUntracked, boolean evaluateLfsLockable, StatusOptions scanOptions,
      boolean sparseCheckout, @Nullable Boolean precomposeUnicode,
      boolean attributesSupported, @Nullable Path globalExcludesPath,
      ExecutionEnvironment environment, RepoLocator context, ProgressHandle progress)
   {
      this.descendUntracked = descendUntracked;
      this.workTree = workTree;
      this.gitDir = gitDir;
      this.index = index;
      this.attributes = attributes;
      this.ignoreCase = ignoreCase;
      this.scanOptions = scanOptions;
      this.attributesSupported = attributesSupported;
      this.precomposeUnicode = precomposeUnicode;
      this.sparseCheckout = sparseCheckout;
      this.globalExcludes = globalExcludesPath;
      this.environment = environment;
      this.lfsContext = context;
      this.progress = progress;
      this.evaluateLfsLockable = evaluateLfsLockable;
   }

   @NotNull
   public RepoIndex getScope()
   {
      // Scope stored by the latest scan call.
      return scope;
   }

   @NotNull
   public IndexView getAttributes()
   {
      return attributes;
   }

   @NotNull
   public IndexTree getIndexTree()
   {
      // Delegates to the index on every call, so it reflects the index's current tree.
      return index.getTree();
   }

   public boolean isIgnoreCase()
   {
      return ignoreCase;
   }

   /**
    * Prepares the state for a pass. It initializes the index view from the index entries and
    * config files, stores the scope, loads a ScanSnapshot of the work tree, builds statusMap from
    * that snapshot, and creates the LFS state objects. scanPaths, reportEntry and getModifiedPaths
    * read these fields, so this must run first.
    */
   public void scan(RepoIndex scope, RepositoryContext repoContext, RenameSupport renameSupport) throws GitException2
   {
      if (log.isDebugEnabled())
         log.debug("Scanning " + scope + " (ignoreCase=" + ignoreCase + ")"); //NON-NLS

      RepoConfig repoConfig = repoContext.getRepository();

      Path workTreePath = repoConfig.getPath();
      // The work tree key's path; it is used only to build the empty snapshot when loading fails.
      Path gitDirPath = workTree.getPath();

      // Must run before StatusMap.create and before any classifyPath or hasTrackedContent lookup,
      // since those query entries through this view.
      attributes.initialize(index.getEntries(), ignoreCase, scanOptions.getCompareMode(), scanOptions.getCheckMode(), repoConfig.getConfigFiles());

      this.scope = scope;

      WorkTreeState workTreeState;
      ScanSnapshot scanSnapshot;

      workTreeState = new WorkTreeState(workTreePath, environment, repoConfig.getConfig(), index);

      try
      {
         // A failed snapshot load is logged and replaced by an empty snapshot, so the pass
         // continues without prior status information instead of failing.
         scanSnapshot = ScanSnapshot.load(workTreeState, true, renameSupport);
      }
      catch (GitException2 e)
      {
         scanSnapshot = ScanSnapshot.empty(gitDirPath);
         log.error(e.getMessage());
      }

      // statusMap holds a DiffPair per path whose second element is a StatusCode; getModifiedPaths
      // and the classification helpers read it.
      statusMap = StatusMap.create(workTreeState, attributes, scanSnapshot, ignoreCase);

      ConfigStore2 configStore = repoConfig.getConfig();
      // lfsState feeds FileStatusEntry and FileStatusFactory; lfsInfo maps HEAD paths to cached
      // LFS entries that reportTrackedEntry looks up.
      lfsState = new RepoContext(workTreePath, configStore, lfsContext);
      lfsInfo = LfsStateLoader.load(repoConfig);
   }

   /**
    * HEAD paths reported during the current scanPaths call. It is replaced by a new map at the
    * start of each call, and reportEntry and reportSubmodule add to it.
    */
   private Map seen;

   /**
    * Walks the work tree for the required ranges and returns what was scanned, or null when
    * attributes is null. It loads info/exclude plus the global excludes and optional
    * sparse-checkout rules, walks with ScanVisitor, then processes the index entries the visitor
    * collected. A walk error flagged by the visitor ends in AuthException. The required ranges
    * must lie inside the scope prepared by scan.
    */
   @SneakyThrows
   @Nullable
   public ScanResult scanPaths(@NotNull RepoIndex requiredRanges, @NotNull ScanListener scanListener)
   {
      // Fails when asked for ranges outside the scope that scan prepared, because the status map
      // only covers that scope.
      Check.assertState(scope.containsAll(requiredRanges), "initializedRanges.containsAll(wtRanges)");

      if (attributes == null)
         return null;

      progress.beginScan();

      if (isLogEnabled(false))
         logMessage("Starting scanning for " + requiredRanges + " (attributesSupported=" + attributesSupported //NON-NLS
            + ";evaluateLfsLockableState=" + evaluateLfsLockable + ")", false); //NON-NLS

      // A fresh map on each call, so HEAD paths from an earlier pass are not carried into this
      // one.
      seen = new HashMap();

      // Checked before any rule loading or file system work, so a cancelled request leaves early.
      Cancellation.check();

      try
      {
         // The info files are resolved under the directory that ConfigFiles.getCommonDir returns
         // for gitDir, not under gitDir itself.
         Path infoPath = ConfigFiles.getCommonDir(gitDir);
         IgnoreRules labelGlobalIgnores = IgnoreRules.load(infoPath.resolve("info/exclude"), globalExcludes, ignoreCase); //NON-NLS
         IgnoreRules sparseIgnores = null;

         // sparseIgnores stays null when core.sparsecheckout is off, and every sparse check
         // downstream treats null as "not excluded".
         if (sparseCheckout)
            sparseIgnores = IgnoreRules.loadSparse(infoPath.resolve("info/sparse-checkout"), RuleSource.EXCLUDE, Range.ROOT, null, ignoreCase); //NON-NLS

         // Without attribute support an empty tree cache is used for dirRules.
         TreeCache treeCache = attributesSupported
            ? TreeCache.create(workTree.getPath())
            : TreeCache.empty();

         ScanResult result = new ScanResult();
         Path wtDir = workTree.getPath();
         // The walk runs on the resolved directory. symlinked records whether it differs from the
         // configured path, and both paths go to the visitor so it can map between them.
         Path workDir = resolveSymlinks(wtDir);
         boolean symlinked = !Objects.equals(workDir, wtDir);

         // Tracks walk progress; it must report done after the walk and the missing-entry pass,
         // which is asserted below.
         PathTracker tracker = new PathTracker(workDir, attributes, precomposeUnicode);
         // Stored in fields because the visitor and the reporting helpers read ignoreRules and
         // dirRules from this instance.
         ignoreRules = RuleLoader.create(workDir, labelGlobalIgnores, ignoreCase);
         dirRules = new RepoTreeLoader(workDir, treeCache);

         RuleLoader sparseRules = null;
         if (sparseIgnores != null)
            sparseRules = RuleLoader.createPlain(workDir, sparseIgnores);

         // A one-element array lets the visitor set the flag from inside its callbacks.
         final boolean[] walkError = new boolean[1];
         // Paths already handled by processEntry; a repeated path is skipped there.
         HashSet processedEntries = new HashSet();
         FileStatusEntry fileStatusEntry = new FileStatusEntry(dirRules, lfsState);

         // Tuples collected by the visitor: first is the parent Range, third the index entry, and
         // fourth a Boolean submodule-parent flag.
         List<Tuple> missingEntries = new ArrayList<Tuple>();
         // Sized to the number of index entries. It marks entries already handled, keyed by entry
         // plus a boolean, and is shared by the visitor and processEntry.
         FlagSet alreadySeen = new FlagSet(index.getEntries().getCount());

         // No FileVisitOption is given, so the walk does not follow symbolic links; the depth is
         // unlimited.
         Files.walkFileTree(workDir, EnumSet.noneOf(FileVisitOption.class), Integer.MAX_VALUE, new ScanVisitor(this, scanListener, walkError, tracker, requiredRanges, alreadySeen, sparseRules, result, fileStatusEntry, symlinked, workDir, wtDir, missingEntries));

         // A separate flag set for this loop, so an entry collected more than once is processed at
         // most once.
         FlagSet flagSet = new FlagSet(index.getEntries().getCount());

         for (final Tuple entry : missingEntries)
         {
            FileStatusEntry2 statusEntry = (FileStatusEntry2)entry.third;

            // Both flag sets are keyed by the entry together with its isTree value at this point.
            boolean didTreeWalk = statusEntry.isTree();

            if (flagSet.getFlag(statusEntry, didTreeWalk))
               continue;

            flagSet.setFlag(statusEntry, didTreeWalk);

            // Entries the walk already handled are skipped, so processEntry's duplicate guard does
            // not throw for them.
            if (alreadySeen.getFlag(statusEntry, didTreeWalk))
               continue;

            Range wtInfo = (Range)entry.first;
            boolean submoduleParentFlag = ((Boolean)entry.fourth).booleanValue();

            processEntry(wtInfo, statusEntry, scanListener, ignoreRules, sparseRules, dirRules, requiredRanges, result, processedEntries, fileStatusEntry, submoduleParentFlag, alreadySeen);
         }

         // Checked only after the missing-entry pass, so reachable entries are still reported
         // before the failure is raised.
         if (walkError[0])
            throw new AuthException();

         Check.assertTrue(tracker.isDone());

         progress.endScan();

         // Consistency check: each path sent to the listener must be in the result. At the first
         // missing one it builds a dump of that path, the scanned directories with their nodes,
         // the scanned files and all sent paths, then throws.
         if (assertionsEnabled)
         {
            for (final Range diffPath : (Set<Range>)sentPaths)
            {
               if (!result.contains(diffPath))
               {
                  final StringBuilder buffer = new StringBuilder();

                  buffer.append("PROBLEM:\n");
                  buffer.append(diffPath.getPath()).append("\n");

                  buffer.append("SCANNED (DIRS):\n");

                  // This local name hides the index field only within this block.
                  ScanScope index = result.getDirectories();
                  for (Range path : (Set<Range>)index.getPaths())
                  {
                     buffer.append(path).append(": ").append(index.get(path)).append("\n");
                  }

                  buffer.append("SCANNED (FILES):\n");

                  for (Range path : (Set<Range>)result.getFiles())
                  {
                     buffer.append(path).append("\n");
                  }

                  buffer.append("SENT:\n");

                  for (Range path : (Set<Range>)sentPaths)
                  {
                     buffer.append(path).append("\n");
                  }

                  throw new CommitNetException(buffer.toString());
               }
            }
         }

         return result;
      }
      catch (IOException e)
      {
         // I/O failures from rule loading or the walk reach callers as GitException2.
         throw new GitException2(e);
      }
   }

   /**
    * Null until scanPaths has run on this scanner.
    */
   public RuleLoader getIgnoreRules()
   {
      return ignoreRules;
   }

   /**
    * Returns a new set of the status-map paths whose status is present and not UNCHANGED. It reads
    * statusMap, so scan must have run.
    */
   public Set getModifiedPaths()
   {
      Set result = new HashSet();

      for (Range path : (Set<Range>)statusMap.getPaths())
      {
         DiffPair status = statusMap.get(path);
         if (null == status || StatusCode.UNCHANGED == status.second)
            continue;

         result.add(path);
      }

      return result;
   }

   public boolean supportsAttributes()
   {
      return attributes.isAttributesSupported();
   }

   public ProgressHandle getProgress()
   {
      return progress;
   }

   @NotNull
   AttributeSet getFileAttributes()
   {
      return attributes.getAttributeSet();
   }

   /**
    * Creates a status factory bound to the work tree root, dirRules, the given time in
    * milliseconds, attribute support and LFS state. dirRules is null until scanPaths sets it.
    */
   @NotNull
   FileStatusFactory newSnapshot(long getTimeMs)
   {
      return FileStatusFactory.create(workTree.getPath(), dirRules, getTimeMs, attributesSupported, lfsState);
   }

   /**
    * Reports one index entry the walk did not reach and, for directories, recurses into its
    * children. Its order is: entry duplicate guard, path dedupe, files, submodules, then
    * directories through processPath. A file or submodule path is added to result only when result
    * does not already contain it.
    */
   private void processEntry(@NotNull Range loadedPath, @NotNull FileStatusEntry2 statusEntry, @NotNull ScanListener scanListener, @NotNull RuleLoader ignoreRules, @Nullable RuleLoader sparseRules, RepoTreeLoader dirRules, RepoIndex requiredRanges, ScanResult result, @NotNull Set processedEntries, @NotNull FileStatusEntry fileStatusEntry, boolean isSubmoduleParent, @NotNull FlagSet alreadySeen)
      throws IOException, GitException2
   {
      // An entry arriving twice with the same flag means the walk and this pass overlapped; it
      // throws instead of reporting twice.
      if (alreadySeen.getFlag(statusEntry, isSubmoduleParent))
         throw new MissingEntryException("missing-entry-already-processed.2", statusEntry.getPath().getPath());

      alreadySeen.setFlag(statusEntry, isSubmoduleParent);

      // The full path is the parent range plus the entry's own name, e.g. parent "a/b" and entry
      // "c.txt" give "a/b/c.txt".
      Range currentPath = Range.child(loadedPath, statusEntry.getPath().getName());

      // Path-level dedupe: different entries that resolve to the same path are processed once.
      if (!processedEntries.add(currentPath))
         return;

      /*
       * Check if we need to go into unloaded directory.
      */
      boolean mustProbeDir = !result.contains(currentPath);

      // A file in range is reported with cleared stat info, so reportTrackedEntry takes its
      // not-on-disk branch. Files outside the required ranges are dropped.
      if (statusEntry.getKind() == EntryKind.file && !isSubmoduleParent)
      {
         if (requiredRanges.contains(currentPath, true))
         {
            clearFileInfo(fileStatusEntry, FileStat.FILE);
            reportEntry(currentPath, fileStatusEntry, statusEntry, null, ignoreRules, sparseRules, dirRules, mustProbeDir ? result : null, scanListener);
         }
         return;
      }

      boolean reportedSubmodule = false;

      // A submodule in range is reported. Gitlink entries (null, without a HEAD object id, or with
      // the deleted or unmerged mode bit) stop here; the others go on to directory handling.
      if (statusEntry.getKind() == EntryKind.submodule && !isSubmoduleParent)
      {
         if (requiredRanges.contains(currentPath, true))
         {
            reportSubmodule(currentPath, sparseRules, mustProbeDir ? result : null, scanListener);
            reportedSubmodule = true;
         }

         if (isGitlink(statusEntry))
            return;
      }

      // A directory is entered only when the ranges include it or hold a node for it. Without a
      // node, the children are loaded without calling processPath.
      TreeNode episode = requiredRanges.getNode(currentPath, false);
      if (!requiredRanges.includes(currentPath) && null == episode)
         return;

      boolean loadChildren = true;

      // processPath decides whether to descend; it returns false for ignored, skipped,
      // nested-repository and untracked-not-descended directories.
      if (null != episode)
         loadChildren = processPath(currentPath, episode, ignoreRules, sparseRules, statusMap, false, reportedSubmodule, workTree, environment, result, scanListener);

      if (loadChildren)
      {
         FileStatusEntry2[] children = statusEntry.getChildren();
         for (FileStatusEntry2 child : children)
         {
            /*
             * process child entry
            */
            processEntry(currentPath, child, scanListener, ignoreRules, sparseRules, dirRules, requiredRanges, result, processedEntries, fileStatusEntry, false, alreadySeen);
         }
      }
   }

   /**
    * Reports MISSING status-map paths under the loader's prefix whose first segment was neither
    * visited by the tree walk nor tracked by the loader. Their ancestor directories are reported
    * first. It returns at once when the state was already handled, the status map is incomplete,
    * or move tracking is off.
    */
   private void handleMovedDirectories(TreeWalkState treeWalkState, ScanResult result, ScanListener listener)
   {
      if (treeWalkState.handled)
         return;

      ObjectLoader2 objectLoader = treeWalkState.loader;

      if (!statusMap.isComplete() || !ScanSnapshot.trackMoves)
         return;

      Range prefixPath = objectLoader.getPath();

      Set trackedFiles = new HashSet();

      for (FileStatusEntry2 entry : objectLoader.getEntries())
         trackedFiles.add(entry.getPath());

      Set parentDirs = new HashSet();
      Set moved = new HashSet();

      // Sorting keeps the reporting order deterministic, following PathOrder.
      for (Range path : (List<Range>)CollectionUtil.sorted(statusMap.getPaths(), PathOrder.COMPARATOR))
      {
         Range relPath = path.relativeTo(prefixPath);
         if (null == relPath || relPath.isRoot())
            continue;

         DiffPair status = statusMap.get(path);
         if (null == status || status.second != StatusCode.MISSING)
            continue;

         // relPath is non-root here, so a first segment exists, e.g. prefix "a" and path "a/b/c"
         // give relPath "b/c", oldPath "b" and fullPath "a/b".
         Range oldPath = Check.notNull(relPath.getFirstSegment());
         Range fullPath = Range.concat(prefixPath, oldPath);

         if (!treeWalkState.visited.contains(Check.notNull(oldPath).getName())
            && !trackedFiles.contains(fullPath))
         {
            // Adds each ancestor strictly between the path and the prefix, e.g. "a/b/c" with
            // prefix "a" adds only "a/b". The non-null relPath guarantees the loop reaches the
            // prefix.
            for (Range dir = path.getParent(); !dir.equals(prefixPath); dir = dir.getParent())
               parentDirs.add(dir);

            // A moved path is reported as a file, so it is removed from the directory set even if
            // it was collected as an ancestor.
            parentDirs.remove(path);
            moved.add(path);
         }
      }

      /*
       * Report missing directories
      */
      for (Range dir : (List<Range>)CollectionUtil.sorted(parentDirs, PathOrder.COMPARATOR))
      {
         // Missing ancestor directories are reported as TRACKED with an empty node and recorded in
         // the result before the moved files are reported.
         DirEntry entry = new DirEntry(dir, dir, StatusKind.TRACKED);
         reportDirectory(entry, TreeNode.EMPTY, listener);
         result.addDirectory(dir, TreeNode.EMPTY);
      }

      for (Range wtPath : (List<Range>)CollectionUtil.sorted(moved, PathOrder.COMPARATOR))
      {
         Tag status = new Tag(wtPath, wtPath, null, StatusCode.MISSING);
         reportSubmoduleStatus(status, listener);
         result.addEntry(wtPath);
      }
   }

   /**
    * Classifies a directory, reports it, records it in result, and returns whether the caller
    * should descend. A null classification that is a valid nested repository, and not a submodule,
    * is reported as NESTED_REPOSITORY. Skip-worktree directories excluded by sparse rules are
    * neither reported nor recorded. The report argument becomes classifyPath's trackEpisode.
    */
   final boolean processPath(@NotNull Range loadedPath, @NotNull TreeNode contexts,
      @NotNull RuleLoader ignoreRules, @Nullable RuleLoader sparseRules, @NotNull StatusMap statusMap, boolean report,
      boolean isSubmodule, RepoKey workTree, ExecutionEnvironment environment, ScanResult result,
      @NotNull ScanListener scanListener) throws IOException
   {
      DirEntry statusEntry = classifyPath(loadedPath, report, workTree, attributes, ignoreRules, statusMap, environment);
      if (null == statusEntry)
      {
         if (isValidRepository(toPath(loadedPath, workTree), environment) && !isSubmodule)
         {
            Tag status = new Tag(loadedPath, loadedPath, null, StatusCode.NESTED_REPOSITORY);
            reportSubmoduleStatus(status, scanListener);
            result.addDirectory(loadedPath, TreeNode.EMPTY);
         }
         return false;
      }

      StatusKind kind = statusEntry.getKind();

      // Checked before reportDirectory, so sparse-excluded skip-worktree directories never reach
      // the listener.
      if (kind == StatusKind.SKIP_WORKTREE && !isNotIgnored(loadedPath, sparseRules))
      {
         logMessage(" ... is skipped.", false); //NON-NLS
         return false;
      }

      // Sent before the ignored and untracked checks, so the listener sees those directories even
      // though the scan does not descend into them.
      reportDirectory(statusEntry, contexts, scanListener);

      if (kind == StatusKind.IGNORED)
      {
         logMessage(" ... is ignored.", false); //NON-NLS
         result.addDirectory(loadedPath, TreeNode.EMPTY);
         return false;
      }

      if (kind == StatusKind.UNTRACKED && !descendUntracked)
      {
         logMessage(" ... is untracked, but not descending into untracked.", false); //NON-NLS
         result.addDirectory(loadedPath, TreeNode.EMPTY);
         return false;
      }

      // Only directories that are descended keep their real node; the others are recorded with
      // TreeNode.EMPTY.
      result.addDirectory(loadedPath, contexts);
      return true;
   }

   /**
    * Reports one file through reportTrackedEntry. Its callback sends each Ref to the listener,
    * records the HEAD path in seen, adds the worktree path to result when one is given, and
    * records it in sentPaths under assertions. One call can produce several Refs when rename
    * targets are found. scanListener is also passed as the cancel flag.
    */
   final void reportEntry(Range loadedPath, FileStatusEntry statEntry, FileStatusEntry2 indexEntry, @Nullable List trackedFiles, @NotNull RuleLoader ignoreRules, @Nullable RuleLoader sparseRules, RepoTreeLoader dirRules, @Nullable ScanResult result,
      @NotNull ScanListener scanListener)
      throws IOException, GitException2
   {
      reportTrackedEntry(
         loadedPath,
         statEntry,
         indexEntry,
         trackedFiles,
         attributes,
         ignoreRules,
         sparseRules,
         dirRules,
         lfsInfo,
         evaluateLfsLockable,
         workTree,
         environment,
         scanListener,
         (Consumer<Ref>) ref ->
         {
            reportFile(ref, scanListener);

            Range fileStatusPath = ref.getHeadPath();
            seen.put(fileStatusPath, fileStatusPath);
            Range lastPath = ref.getWorktreePath();
            if (null != result)
               result.addEntry(lastPath);

            if (assertionsEnabled)
               sentPaths.add(lastPath);
         }
      );
   }

   /**
    * Builds the submodule status, which is null when the status map has no entry or when a
    * skip-worktree entry is excluded by the sparse rules. Only a non-null status is traced and
    * reported, but the path goes into result whenever result is given.
    */
   void reportSubmodule(@NotNull Range loadedPath, @Nullable RuleLoader sparseRules, @Nullable ScanResult result, @NotNull ScanListener scanListener) throws IOException
   {
      Tag status = createSubmoduleStatus(loadedPath, attributes, statusMap, sparseRules);

      if (isLogEnabled(false))
         logMessage(" Submodule status for " + loadedPath + " is " + status, false); //NON-NLS

      if (null != status)
      {
         Range statusPath = status.getHeadPath();
         seen.put(statusPath, statusPath);

         traceStatus(status, workTree);
         reportSubmoduleStatus(status, scanListener);
      }

      if (null != result)
         result.addEntry(loadedPath);
   }

   /**
    * True when classifyPath gives a kind other than SKIP_WORKTREE or IGNORED; a null
    * classification counts as not visible. It uses the ignoreRules field, so scanPaths must have
    * set it.
    */
   private boolean hasVisibleStatus(Range path) throws IOException
   {
      DirEntry entry = classifyPath(path, true, workTree, attributes, ignoreRules, statusMap, environment);
      StatusKind kind = entry != null ? entry.getKind() : null;
      return kind != null && kind != StatusKind.SKIP_WORKTREE && kind != StatusKind.IGNORED;
   }

   /**
    * True for a null entry, an entry without a HEAD object id, or one whose flags carry the
    * deleted or unmerged mode bit.
    */
   private boolean isGitlink(@Nullable FileStatusEntry2 newEntry)
   {
      return null == newEntry || null == newEntry.getObjectId() || ModeBits.hasFlag(newEntry.getFlags(), ModeBits.MODE_DELETED) || ModeBits.hasFlag(newEntry.getFlags(), ModeBits.MODE_UNMERGED);
   }

   /**
    * Range overload: resolves the path against the work tree and wraps WorkingTreeException as
    * IOException.
    */
   private static boolean isValidRepository(@NotNull Range at, @NotNull RepoKey workTree, @NotNull ExecutionEnvironment environment) throws IOException
   {
      try
      {
         return isValidRepository(workTree.resolvePath(at), environment);
      }
      catch (WorkingTreeException e)
      {
         throw new IOException(e);
      }
   }

   /**
    * Trace format is "F <worktree code> <index code or space> <worktree path> [<HEAD path>]"; the
    * string is built only when trace is enabled.
    */
   private static void reportFile(@NotNull final Ref ref, @NotNull ScanListener scanListener)
   {
      if (log.isTraceEnabled())
      {
         char worktreeStatusChar = ref.getFlags().getKind().getCode();
         EntryData treeStatus = ref.getEntryData();
         char indexStatusChar = treeStatus != null ? treeStatus.getType().getCode() : ' ';
         log.trace("F " + worktreeStatusChar + " " + indexStatusChar + " " + ref.getWorktreePath() + " [" + ref.getHeadPath() + "]");
      }

      scanListener.onFile(ref);
   }

   /**
    * Writes a D line with the kind's code string when tracing; the listener is always notified.
    */
   private static void reportDirectory(@NotNull DirEntry statusEntry, @NotNull TreeNode contexts, @NotNull ScanListener scanListener)
   {
      if (log.isTraceEnabled())
      {
         String indexStatusChar = statusEntry.getKind().getCode();
         log.trace("D " + indexStatusChar + "   " + statusEntry.getWorktreePath() + " [" + statusEntry.getHeadPath() + "]");
      }

      scanListener.onDirectory(statusEntry, contexts);
   }

   /**
    * Writes an S line in the same layout as reportFile, using the Tag's status code.
    */
   private static void reportSubmoduleStatus(@NotNull Tag status, @NotNull ScanListener scanListener)
   {
      if (log.isTraceEnabled())
      {
         char worktreeStatusChar = status.getStatus().getCode();
         EntryData treeStatus = status.getEntryData();
         char indexStatusChar = treeStatus != null ? treeStatus.getType().getCode() : ' ';
         log.trace("S " + worktreeStatusChar + " " + indexStatusChar + " " + status.getWorktreePath() + " [" + status.getHeadPath() + "]");
      }

      scanListener.onStatus(status);
   }

   /**
    * indexStatus true selects the trace level and false the debug level; forceLogging overrides
    * both.
    */
   private static boolean isLogEnabled(boolean indexStatus)
   {
      if (forceLogging)
         return true;
      else if (indexStatus)
         return log.isTraceEnabled();
      else
         return log.isDebugEnabled();
   }

   /**
    * Reads core.ignorecase, core.sparsecheckout and, only on macOS, core.precomposeunicode (null
    * elsewhere), each defaulting to false. It also starts a ProgressHandle, creates the index view
    * and resolves the global excludes file. A repository without a working tree fails with
    * GitException2.
    */
   private static StatusScanner buildScanner(IndexAccess index, @NotNull RepositoryContext repoContext, boolean descendUntracked, boolean evaluateLfsLockable)
      throws IOException, GitException2
   {
      ProgressHandle progress = new ProgressHandle();
      progress.start();

      RepoConfig repoConfig = repoContext.getRepository();

      if (!repoConfig.hasWorkingTree())
         throw new GitException2("Repository has no working tree."); //NON-NLS

      ConfigFiles configFiles = repoConfig.getConfigFiles();
      boolean ignoreCase = configFiles.getConfig().getBoolean("core", "ignorecase", false); //NON-NLS
      boolean sparseCheckout = configFiles.getConfig().getBoolean("core", "sparsecheckout", false); //NON-NLS
      Boolean precomposeUnicode = Platform.isMac() ? configFiles.getConfig().getBoolean("core", "precomposeunicode", false) : null; //NON-NLS
      boolean fastLog = repoContext.needsVersionCheck();

      ExecutionEnvironment environment = repoConfig.getEnvironment();
      StatusOptions scanOptions = repoContext.getOptions();

      IndexView attributes = IndexView.create(index, configFiles, environment, scanOptions.getAttributesMode());

      Path workTreePath = repoConfig.getPath();
      RepoKey workTree = new RepoKey(workTreePath);
      Path gitDir = repoConfig.getGitDir();

      Path globalExcludesPath = resolveExcludesFile(repoConfig.getPath(), repoConfig.getConfig(), environment);
      // LFS lockable evaluation needs both the requested flag and repository LFS support.
      boolean lazyEvaluateLfsLockableState = evaluateLfsLockable && repoConfig.hasLfsSupport();

      return new StatusScanner(workTree, gitDir, index, attributes, ignoreCase, descendUntracked, lazyEvaluateLfsLockableState, scanOptions, sparseCheckout, precomposeUnicode, fastLog, globalExcludesPath, environment, repoContext.getLocation(), progress);
   }

   /**
    * Follows the symlink chain until it reaches a non-link. Relative targets resolve against the
    * link's parent, e.g. /w/repo pointing to "../real" becomes /w/../real. The final path must be
    * a directory, or GitException2 is thrown.
    */
   private static Path resolveSymlinks(Path workTree) throws IOException, GitException2
   {
      while (Files.isSymbolicLink(workTree))
      {
         Path link = Files.readSymbolicLink(workTree);
         if (!link.isAbsolute())
            link = workTree.getParent().resolve(link);

         workTree = link;
      }

      if (!Files.isDirectory(workTree))
         throw new GitException2("Path '" + workTree + "' is not directory."); //NON-NLS

      return workTree;
   }

   /**
    * Maps a path from refDir to otherRefDir by its relative part, e.g. /a/x/f with refDir /a and
    * otherRefDir /b gives /b/x/f. Under assertions both must resolve to the same real file; a
    * missing target skips that check.
    */
   private static Path relocatePath(Path path, Path refDir, Path otherRefDir) throws IOException
   {
      Path other = otherRefDir.resolve(refDir.relativize(path));

      if (assertionsEnabled)
      {
         try
         {
            Check.assertTrue(other.toRealPath().equals(path.toRealPath()));
         }
         catch (NoSuchFileException ignore)
         {
            // Broken symlink
         }
      }

      return other;
   }

   /**
    * Fills a reused FileStatusEntry: modification time in nanoseconds, size, creation time,
    * symlink target and stat. Executable comes from the owner-execute bit and is always false on
    * Windows and for symlinks, which skip the permission lookup.
    */
   static void fillFileInfo(Path wtPath, BasicFileAttributes fileAttrs, Boolean precomposeUnicode, FileStatusEntry result)
      throws IOException
   {
      result.exists = true;

      result.path = wtPath;
      result.modified = fileAttrs.lastModifiedTime().to(TimeUnit.NANOSECONDS);
      result.size = fileAttrs.size();

      boolean isSymlink = fileAttrs.isSymbolicLink();
      boolean isExecutable;
      long createdAt;

      if (Platform.isWindows())
      {
         isExecutable = false;

         createdAt = fileAttrs.creationTime().to(TimeUnit.NANOSECONDS);
      }
      else
      {
         /*
          * Symlinks don't have POSIX permissions
         */
         Set permissions = !isSymlink
            ? Files.getPosixFilePermissions(wtPath)
            : null;

         isExecutable = null != permissions && permissions.contains(PosixFilePermission.OWNER_EXECUTE);

         createdAt = FileTimes.getCreationTime(wtPath, fileAttrs);
      }

      /*
       * Update symlink target.
      */
      result.linkTarget = isSymlink ? pathToString(Files.readSymbolicLink(wtPath), precomposeUnicode) : null;
      // Only SYMLINK or FILE is set here; a directory stat has to come from elsewhere.
      result.stat = isSymlink ? FileStat.SYMLINK : FileStat.FILE;

      result.executable = isExecutable;
      result.createdNanos = createdAt;
   }

   /**
    * Marks the entry as absent, with -1 for times and size. stat takes the given type, so a DIR
    * value can later set assumeCached in reportTrackedEntry.
    */
   private static void clearFileInfo(@NotNull FileStatusEntry result, @NotNull FileStat type)
   {
      result.exists = false;

      result.path = null;
      result.modified = -1;
      result.size = -1;

      result.linkTarget = null;
      result.stat = type;

      result.executable = false;
      result.createdNanos = -1;
   }

   /**
    * Uses the environment's user home, falling back to Settings.USER_HOME when the environment
    * gives none; used for "~" and .config resolution.
    */
   private static Path getWorkTreeDir(ExecutionEnvironment workTree)
   {
      File wtDir = workTree.getUserHome();
      if (null != wtDir)
         return wtDir.toPath();

      return Paths.get(Settings.USER_HOME);
   }

   /**
    * isDirectory is passed on so the rules can match directory patterns differently from file
    * patterns.
    */
   private static boolean isIgnored(Range loadedPath, boolean isDirectory, RuleLoader ignoreRules)
      throws IOException
   {
      if (log.isDebugEnabled())
         log.debug("Checking ignore for " + loadedPath + " (directory=" + isDirectory + ")"); //NON-NLS

      return ignoreRules.isIgnored(loadedPath, isDirectory);
   }

   /**
    * True when there are no sparse rules; otherwise it is the sparse rules' isIgnored result for
    * the path as a directory. Callers hide skip-worktree entries when this returns false.
    */
   private static boolean isNotIgnored(@NotNull Range path, @Nullable RuleLoader sparseRules)
      throws IOException
   {
      return null == sparseRules || isIgnored(path, true, sparseRules);
   }

   /*
    * Know exact filesystem path? Use it.
   */
   private static Range pickActualPath(@NotNull Range wtPath, @Nullable FileStatusEntry2 statusEntry)
   {
      // Without an index entry, the walked path is used as is.
      if (null == statusEntry)
         return wtPath;

      Range headPath = statusEntry.getPath();
      // Both branches give an equal path; when they match, the index entry's own instance is
      // returned.
      return wtPath.equals(headPath) ? headPath : wtPath;
   }

   /**
    * Builds a Tag from the status map and the index entry, and returns null when there is no
    * status. Skip-worktree becomes SKIP_WORKTREE, or null when the sparse rules exclude it.
    * Assume-unchanged becomes ASSUME_UNCHANGED_ADDED_REMOVED for ADDED or REMOVED, otherwise
    * ASSUME_UNCHANGED. EntryData is created only when there is a type and at least one commit id.
    */
   @Nullable
   private static Tag createSubmoduleStatus(Range wtPath, IndexView attributes,
      StatusMap trackedList, @Nullable RuleLoader ignoreRules) throws IOException
   {
      /*
       * Check if we have any status for this path
      */
      DiffPair submoduleStatus = trackedList.get(wtPath);
      if (null == submoduleStatus)
         return null;

      FileStatusEntry2 submoduleEntry = attributes.getEntry(wtPath, false);

      /*
       * Pick exact paths
      */
      Range headPath = submoduleEntry != null ? submoduleEntry.getPath() : wtPath;
      Range worktreePath = pickActualPath(wtPath, submoduleEntry);
      AttrInfo attrInfo = submoduleEntry != null ? IndexView.getAttrInfo(submoduleEntry) : null;
      boolean assumeUnchanged = submoduleEntry != null && submoduleEntry.isAssumeUnchanged();
      boolean skipWorktree = submoduleEntry != null && submoduleEntry.isSkipWorktree();

      /*
       * Downgrade status for submodule when assume unchanged flag is on.
      */
      EntryType type = (EntryType)submoduleStatus.first;
      // Status-map entries for submodules must carry a code; Check.notNull fails otherwise.
      StatusCode diffStatus = Check.notNull((StatusCode)submoduleStatus.second);

      // Skip-worktree takes precedence when the entry also has assume-unchanged set.
      if (skipWorktree)
      {
         /*
          * Hide diff entry for entries to skip
         */
         if (!isNotIgnored(worktreePath, ignoreRules))
            return null;

         diffStatus = StatusCode.SKIP_WORKTREE;
      }
      else if (assumeUnchanged)
      {
         if (diffStatus == StatusCode.ADDED || diffStatus == StatusCode.REMOVED)
            diffStatus = StatusCode.ASSUME_UNCHANGED_ADDED_REMOVED;
         else
            diffStatus = StatusCode.ASSUME_UNCHANGED;
      }

      CommitId oldCommitId = submoduleEntry != null ? submoduleEntry.getObjectId() : null;
      CommitId newCommitId = submoduleEntry != null ? submoduleEntry.getIndexObjectId() : null;
      EntryData treeStatus = type != null && (oldCommitId != null || newCommitId != null)
         ? new EntryData(type, oldCommitId, newCommitId, PathKind.GITLINK, attrInfo, assumeUnchanged, skipWorktree, -1, -1)
         : null;

      return new Tag(headPath, worktreePath, treeStatus, diffStatus);
   }

   /**
    * Determines the working tree status of a directory.
    *
    * @return null if the directory should be omitted from the working tree state
    */
   @Nullable
   private static DirEntry classifyPath(Range wtPath, boolean trackEpisode,
      RepoKey workTree, IndexView indexView, RuleLoader ignoreRules,
      StatusMap trackedList, ExecutionEnvironment environment) throws IOException
   {
      // Looks up the directory's index entry. Entries with a HEAD or index object id are
      // discarded, so only plain directory entries affect headPath and the skip-worktree check.
      FileStatusEntry2 submoduleEntry = indexView.getEntry(wtPath, true);
      if (submoduleEntry != null && (submoduleEntry.getObjectId() != null || submoduleEntry.getIndexObjectId() != null))
         /*
          * Entries with object ids are not used as directory entries
         */
         submoduleEntry = null;

      /*
       * Pick exact paths
      */
      Range headPath = submoduleEntry != null ? submoduleEntry.getPath() : wtPath;
      Range worktreePath = pickActualPath(wtPath, submoduleEntry);

      StatusKind kind;

      // Cases are tested in order, and the first match decides: skip-worktree, then the
      // non-tracking mode, then root or tracked content, ignored, nested repository (null), a
      // remaining directory entry (TRACKED), and finally UNTRACKED.
      if (submoduleEntry != null && submoduleEntry.isSkipWorktree())
      {
         /*
          * Entry has the skip-worktree bit set.
          */
         kind = StatusKind.SKIP_WORKTREE;
      }
      else if (!trackEpisode)
      {
         if (!hasTrackedContent(worktreePath, indexView, null))
         {
            if (trackedList.getEntriesBelow(worktreePath).isEmpty())
            {
               /*
                * Nothing tracked below this path: skip it.
               */
               return null;
            }
            else
               kind = StatusKind.TRACKED;
         }
         else
            kind = StatusKind.INDEXED;
      }
      else if (worktreePath.isRoot() || hasTrackedContent(worktreePath, indexView, trackedList))
      {
         // The root is always tracked. Other directories are tracked when the index has a tree
         // entry, or when the status map has entries below (which must be complete if there is no
         // index entry).
         kind = StatusKind.TRACKED;
      }
      else if (isIgnored(worktreePath, true, ignoreRules))
      {
         // Ignored is tested before the nested-repository check, so an ignored nested repository
         // is reported as IGNORED.
         kind = StatusKind.IGNORED;
      }
      else if (isValidRepository(toPath(worktreePath, workTree), environment))
      {
         // A valid nested repository is left out here; processPath then decides whether to report
         // it as NESTED_REPOSITORY.
         return null;
      }
      else if (submoduleEntry != null
         && (submoduleEntry.getObjectId() != null
         || submoduleEntry.getIndexObjectId() == null))
      {
         kind = StatusKind.TRACKED;
      }
      else
      {
         kind = StatusKind.UNTRACKED;
      }

      return new DirEntry(headPath, worktreePath, kind);
   }

   /**
    * True when the index entry is a tree, or the status map has entries below. Without an index
    * entry the map counts only when complete, e.g. an incomplete map with entries below gives
    * false. A null map leaves only the tree check.
    */
   private static boolean hasTrackedContent(@NotNull Range wtPath, @NotNull IndexView indexView, @Nullable StatusMap stateMap)
   {
      FileStatusEntry2 fileStatusEntry = indexView.getEntry(wtPath, true);
      if (null == fileStatusEntry)
         return null != stateMap && stateMap.isComplete() && stateMap.getEntriesBelow(wtPath).size() > 0;

      return fileStatusEntry.isTree()
         || null != stateMap && stateMap.getEntriesBelow(wtPath).size() > 0;
   }

   /**
    * Classifies one file and sends one or more Refs to the consumer. No entry or no object id
    * gives an untracked or ignored Ref if the file exists; no mode does the same, with the parent
    * flag set when trackedFiles is given. Otherwise it builds EntryData and LFS state, compares
    * disk and index when the file exists, and reports a missing variant when it does not.
    */
   private static void reportTrackedEntry(Range loadedPath, FileStatusEntry statEntry, @Nullable FileStatusEntry2 statusEntry, @Nullable List trackedFiles, IndexView indexView, @NotNull RuleLoader ignoreRules, @Nullable RuleLoader sparseRules, @NotNull RepoTreeLoader dirRules, @NotNull LfsStateLoader lfsInfo, boolean evaluateLfsLockable,
      @NotNull RepoKey workTree, @NotNull ExecutionEnvironment environment, @NotNull CancelFlag hashType, @NotNull Consumer consumer)
      throws IOException, GitException2
   {
      if (null == statusEntry || null == getObjectId(statusEntry))
      {
         Ref ref = createUntrackedEntry(loadedPath, statEntry, ignoreRules, loadedPath, false);

         if (null != ref)
            consumer.accept(ref);

         return;
      }

      // The index mode is preferred over the HEAD mode.
      PathKind overridePathKind = statusEntry.getIndexMode() != null
         ? statusEntry.getIndexMode()
         : statusEntry.getMode();

      if (null == overridePathKind)
      {
         Ref ref = createUntrackedEntry(loadedPath, statEntry, ignoreRules, loadedPath, null != trackedFiles);

         if (null != ref)
            consumer.accept(ref);

         return;
      }

      CommitId oldCommitId = statusEntry.getObjectId();
      CommitId newCommitId = statusEntry.getIndexObjectId();

      if (oldCommitId == null && newCommitId == null)
         throw new CommitNetException(statusEntry.getPath().toString());

      /*
       * Check if we have status in updated files
      */
      if (null != trackedFiles)
      {
         // An entry in trackedFiles with exactly this path replaces statusEntry for type, flags,
         // size and attributes; the ids and mode were already read from the original entry.
         for (FileStatusEntry2 newEntry : (List<FileStatusEntry2>)trackedFiles)
         {
            if (!loadedPath.equals(newEntry.getPath()))
               continue;

            statusEntry = newEntry;
            break;
         }
      }

      final EntryType oldType = IndexView.getEntryType(statusEntry);
      if (oldType == null)
         throw new CommitNetException(statusEntry.getPath().toString());

      Range headPath = statusEntry.getPath();
      Range worktreePath = pickActualPath(loadedPath, statusEntry);

      boolean assumeUnchanged = statusEntry.isAssumeUnchanged();
      boolean skipWorktree = statusEntry.isSkipWorktree();

      EntryData treeStatus = new EntryData(oldType, oldCommitId, newCommitId, overridePathKind, IndexView.getAttrInfo(statusEntry),
         assumeUnchanged, skipWorktree, statusEntry.getSize(), statusEntry.getModifiedTime());

      // The LFS cached state is built when a cached entry exists or the path is lockable;
      // otherwise it is NONE.
      CachedEntry cachedEntry = lfsInfo.get(headPath);
      boolean isDirtyPath = evaluateLfsLockable && dirRules.isLockable(headPath);
      CachedState lfsCachedState = isDirtyPath || cachedEntry != null ? new CachedState(cachedEntry, isDirtyPath) : CachedState.NONE;

      // A DIR stat sends the entry to the not-present branch even when exists is true; there it
      // can become MODIFIED if it holds a valid repository.
      boolean assumeCached = statEntry.getStat() == FileStat.DIR;

      if (statEntry.exists && !assumeCached)
      {
         ObjectKind status;
         EntryInfo entryInfo;

         if (skipWorktree)
         {
            entryInfo = null;
            status = ObjectKind.SKIP_WORKTREE;
         }
         else
         {
            // entryPath is set before compare so the comparison reads the file at its actual
            // worktree path.
            statEntry.entryPath = worktreePath;
            entryInfo = indexView.compare(statusEntry, statEntry, hashType);
            // Order matters: unreadable first, then ADDED entries (classed like untracked files),
            // assume-unchanged, unknown comparison (null entryInfo), and finally modified versus
            // unmodified.
            if (null != entryInfo && entryInfo.isUnreadable())
               status = ObjectKind.UNREADABLE;
            else if (oldType == EntryType.ADDED)
               status = getUntrackedKind(worktreePath, ignoreRules);
            else if (assumeUnchanged)
            {
               if (entryInfo == null)
                  status = ObjectKind.ASSUME_UNCHANGED_UNCHECKED;
               else
                  status = ObjectKind.ASSUME_UNCHANGED;
            }
            else if (entryInfo == null)
            {
               /* unknown, but in index */
               if (oldType == EntryType.MODIFIED)
                  status = ObjectKind.MODIFIED;
               else if (oldType == EntryType.CONFLICTED)
                  status = ObjectKind.CONFLICTED;
               else
                  status = ObjectKind.UNCHECKED;
            }
            else if (entryInfo.isUnmodified())
               status = ObjectKind.UNMODIFIED;
            else
               status = ObjectKind.MODIFIED;
         }

         boolean fileModeChanged = entryInfo != null && entryInfo.isFileModeChanged();
         boolean contentChanged = entryInfo != null && entryInfo.isContentChanged();
         boolean modeChanged = entryInfo != null && entryInfo.isModeChanged();
         boolean contentEqual = entryInfo != null && entryInfo.isContentEqual();

         StatusFlags flags = new StatusFlags(status, fileModeChanged, contentChanged, modeChanged, contentEqual);

         // The source Ref is sent before its rename targets. Its time is converted from
         // nanoseconds to milliseconds by dividing by 1,000,000, e.g. 2,500,000,000 ns becomes
         // 2500.
         List renameStatuses = Collections.emptyList();
         boolean hasUntrackedParent = false;

         // Rename pairing: for a REMOVED source, each ADDED entry in the same parent directory
         // becomes a MISSING rename-target Ref. Entries in another directory, or of other types,
         // set hasUntrackedParent.
         if (null != trackedFiles)
         {
            renameStatuses = new ArrayList();

            /*
             * Report all the rest
            */
            for (FileStatusEntry2 newEntry : (List<FileStatusEntry2>)trackedFiles)
            {
               EntryType type = IndexView.getEntryType(newEntry);

               Range objectId = newEntry.getPath();
               if (worktreePath.equals(objectId))
                  /* already covered */
                  continue;

               // E.g. worktree path "a/x" and entry "b/y" have different parents, so the flag is
               // set and the entry is skipped.
               if (!worktreePath.getParent().equals(objectId.getParent()))
               {
                  hasUntrackedParent = true;
                  continue;
               }

               if (oldType == EntryType.REMOVED && type == EntryType.ADDED)
               {
                  CommitId postImageId = IdConverter.merge(oldCommitId, getObjectId(newEntry));
                  PathKind postImageKind = newEntry.getIndexMode() != null
                     ? newEntry.getIndexMode()
                     : newEntry.getMode();

                  StatusFlags postImageStatus = new StatusFlags(ObjectKind.MISSING, false, false, false, false);
                  EntryData postImageTreeStatus = new EntryData(Check.notNull(type), oldCommitId, postImageId, postImageKind, IndexView.getAttrInfo(newEntry), false, skipWorktree, newEntry.getSize(), newEntry.getModifiedTime());
                  // Resetting here makes the final flag depend on list order: the last entry that
                  // is neither this path nor a rename target decides it.
                  hasUntrackedParent = false;

                  /* RENAME TARGET */
                  renameStatuses.add(new Ref(objectId, objectId, false, false, postImageTreeStatus, postImageStatus, lfsCachedState, isDirtyPath, 0, 0));
               }
               else
               {
                  hasUntrackedParent = true;
               }
            }
         }

         /* RENAME SOURCE */
         consumer.accept(new Ref(headPath, worktreePath, statEntry.exists, hasUntrackedParent, treeStatus, flags, lfsCachedState, isDirtyPath, statEntry.size, statEntry.modified / 1000000));

         /* REPORT */
         for (Ref renameStatus : (List<Ref>)renameStatuses)
            consumer.accept(renameStatus);
      }
      else
      {
         // Not on disk, or a directory: skip-worktree entries are hidden when the sparse rules
         // exclude them. Otherwise the status is SKIP_WORKTREE, ASSUME_UNCHANGED, MISSING_ADDED,
         // MODIFIED for a directory holding a valid repository, or MISSING.
         ObjectKind status;

         if (skipWorktree)
         {
            /*
             * Filter file entry with skip-worktree bit set.
            */
            if (!isNotIgnored(worktreePath, sparseRules))
               return;

            status = ObjectKind.SKIP_WORKTREE;
         }
         else if (assumeUnchanged)
         {
            status = ObjectKind.ASSUME_UNCHANGED;
         }
         else if (oldType == EntryType.ADDED)
         {
            status = ObjectKind.MISSING_ADDED;
         }
         else if (assumeCached && isValidRepository(worktreePath, workTree, environment))
         {
            status = ObjectKind.MODIFIED;
         }
         else
         {
            status = ObjectKind.MISSING;
         }

         // The last flag carries assumeCached, so the listener can tell the directory-on-disk case
         // apart; size and time are zero.
         StatusFlags statusFlags = new StatusFlags(status, false, false, false, assumeCached);
         Ref ref = new Ref(headPath, worktreePath, false, false, treeStatus, statusFlags, lfsCachedState, isDirtyPath, 0, 0);
         consumer.accept(ref);
      }
   }

   /**
    * Prefers the index object id over the HEAD id; returns null only when both are null.
    */
   @Nullable
   private static CommitId getObjectId(@NotNull FileStatusEntry2 statusEntry)
   {
      return statusEntry.getIndexObjectId() != null
         ? statusEntry.getIndexObjectId()
         : statusEntry.getObjectId();
   }

   /**
    * Returns null when the file does not exist, so an absent untracked path produces no Ref. r
    * becomes the HEAD path; the Ref has no EntryData and no LFS state.
    */
   @Nullable
   private static Ref createUntrackedEntry(@NotNull Range loadedPath, @NotNull FileStatusEntry statEntry, @NotNull RuleLoader ignoreRules, @NotNull Range r, boolean existsInParentDirectory)
      throws IOException
   {
      if (!statEntry.exists)
         return null;

      ObjectKind kind = getUntrackedKind(loadedPath, ignoreRules);

      StatusFlags flags = new StatusFlags(kind, false, false, false, false);
      return new Ref(r, loadedPath, true, existsInParentDirectory, null, flags, CachedState.NONE, false, statEntry.size, statEntry.modified / 1000000);
   }

   /**
    * Checked as a file (isDirectory false): a rule match gives IGNORED, otherwise UNTRACKED.
    */
   @NotNull
   private static ObjectKind getUntrackedKind(@NotNull Range loadedPath, @NotNull RuleLoader ignoreRules) throws IOException
   {
      return isIgnored(loadedPath, false, ignoreRules)
         ? ObjectKind.IGNORED
         : ObjectKind.UNTRACKED;
   }

   /**
    * Valid only when .git exists under the path, a git dir is found, the repository is supported
    * in the environment, and its config loads. A GitException2 from loading gives false, and
    * try-with-resources closes the config files either way.
    */
   private static boolean isValidRepository(Path path, ExecutionEnvironment environment)
   {
      if (!Files.exists(Range.toPath(path, RepoConfig.DOT_GIT)))
         return false;

      if (null == RepoConfig.findGitDir(path))
         return false;

      if (!RepoConfig.isSupported(path, environment))
         return false;

      /*
       * Try to load the repository configuration.
      */
      try (ConfigFiles configFiles = ConfigFiles.open(path, null, environment))
      {
         configFiles.load();
      }
      catch (GitException2 ignore)
      {
         return false;
      }

      return true;
   }

   /**
    * WorkingTreeException is wrapped so callers only handle IOException.
    */
   @NotNull
   private static Path toPath(@NotNull Range wtPath, RepoKey workTree) throws IOException
   {
      try
      {
         return workTree.resolvePath(wtPath);
      }
      catch (WorkingTreeException e)
      {
         throw new IOException(e);
      }
   }

   /**
    * Null when no excludes location could be determined; passed with info/exclude to
    * IgnoreRules.load.
    */
   private final Path globalExcludes;

   /**
    * Set by scan and null before it runs.
    */
   private RepoContext lfsState;
   private LfsStateLoader lfsInfo;
   private RepoIndex scope;
   /**
    * Package-visible state for the current pass: statusMap comes from scan, ignoreRules and
    * dirRules from scanPaths.
    */
   StatusMap statusMap;
   RuleLoader ignoreRules;
   RepoTreeLoader dirRules;

   /**
    * Normalizes the text only when precomposeUnicode is Boolean.FALSE; null (outside macOS) or
    * TRUE returns path.toString() unchanged.
    */
   private static String pathToString(Path path, Boolean precomposeUnicode)
   {
      String nfcFixed = path.toString();

      if (Boolean.FALSE.equals(precomposeUnicode))
         nfcFixed = TextUtils.normalize(nfcFixed);

      return nfcFixed;
   }

   /**
    * Uses the same level choice as isLogEnabled, with forceLogging sending everything to info.
    */
   private static void logMessage(String message, boolean indexStatus)
   {
      if (forceLogging)
         log.info(message);
      else if (indexStatus)
         log.trace(message);
      else
         log.debug(message);
   }

   /**
    * tracePath is lowercased before the suffix test against both normalized paths, and a match is
    * logged together with the work tree path.
    */
   private static void traceStatus(Tag status, RepoKey workTree)
   {
      if (null != tracePath && (PathNormalizer.normalize(status.getWorktreePath().getPath()).endsWith(tracePath.toLowerCase())
         || PathNormalizer.normalize(status.getHeadPath().getPath()).endsWith(tracePath.toLowerCase())))
         log.info("trace: " + status.toString() + " (" + workTree.getPath() + ")"); //NON-NLS
   }

}
