/*
 * Base cache of per-repository state pages, keyed by repository path. Each repository event goes
 * through ProjectStateCacheListener to onStateChanged, which submits a fresh updater to the update
 * queue. start instead runs an updater directly on the checked thread. Updaters bracket their work
 * with notifyBegin and notifyEnd, take a copy of the pages, and install new pages with
 * replacePages. Nothing happens at all when the enabled property read at class load is false.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProjectStateCache {
      /**
       * Read once for the whole class, so a later change of the property has no effect on any
       * cache.
       */
      private static final boolean enabled = new ProjectStateEnabledProp().getValue();

      /**
       * Values are StateHolder pages. Copies share these holder objects, so updaters change live
       * pages in place.
       */
      private final Map<Path, Object> statePages = new HashMap<>();
      private final List<CacheLifecycleListener> listeners = new ArrayList<>();
      private final UpdateQueue updater;
      private boolean suspended;
      private long generation;

      protected ProjectStateCache(RepoEvents repoEvents, TaskRunner taskRunner) {
          this.updater = new UpdateQueue(taskRunner);
          repoEvents.addListener(new ProjectStateCacheListener(this));
      }

      @Nullable
      protected abstract StateTask createUpdater();

      public final synchronized long getGeneration() {
          return generation;
      }

      public final synchronized void incrementGeneration() {
          generation++;
      }

      public final void addListener(@NotNull CacheLifecycleListener listener) {
          // Not synchronized, so listeners are meant to be added before updates run.
          listeners.add(listener);
      }

      private synchronized boolean isSuspended() {
          return suspended;
      }

      final void onStateChanged() {
          if (!enabled) {
              return;
          }
          StateTask stateTask = this.createUpdater();
          if (stateTask == null) {
              return;
          }
          this.updater.submit(stateTask);
      }

      public final void start() {
          ImageLoader.checkThread();
          if (!enabled) {
              return;
          }
          StateTask stateTask = this.createUpdater();
          if (stateTask == null) {
              return;
          }
          // a no-op task is queued while the real update runs on the calling thread
          this.updater.submit(new NullStateTask(this));
          try {
              stateTask.run(CancelFlag.NONE);
          } catch (CancellationChecker cancellationChecker) {
              // cancellation is ignored
          }
      }

      final void notifyBegin() {
          for (CacheLifecycleListener listener : this.listeners) {
              listener.onBegin();
          }
      }

      final void notifyEnd() {
          for (CacheLifecycleListener listener : this.listeners) {
              listener.onEnd();
          }
      }

      protected final synchronized Object getState(RepoKey repoKey) {
          Path path = repoKey.getPath();
          // Lookup is by path alone, so two keys with the same path share one page.
          return this.statePages.get(path);
      }

      synchronized Map copyPages() {
          return new HashMap(this.statePages);
      }

      synchronized void replacePages(Map map) {
          // While suspended, replacement is skipped and the existing pages stay as they are.
          if (this.isSuspended()) {
              return;
          }
          this.statePages.clear();
          this.statePages.putAll(map);
      }

      public synchronized void forEachPage(@NotNull EntryVisitor entryVisitor) {
          // The cache lock is held for every visitor call, so a visitor runs under the same lock
          // as updater writes.
          for (Map.Entry entry : this.statePages.entrySet()) {
              entryVisitor.accept((Path)entry.getKey(), entry.getValue());
          }
      }
}
