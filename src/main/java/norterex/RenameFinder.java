/*
 * Detects file renames between deleted and added paths with JGit's RenameDetector. Callers first
 * register deletions and additions, either as repository objects by id (addFile, deleteFile) or
 * with in-memory data (addBlob keeps the content, deleteBlob only the size). findRenames then runs
 * the detector with a RenameContentSource on both sides. That source reads these maps before
 * falling back to the repository. Only RENAME results are kept, each as a RenamePair carrying its
 * similarity score.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import org.eclipse.jgit.diff.ContentSource;
import org.eclipse.jgit.diff.DiffEntry;
import org.eclipse.jgit.diff.RenameDetector;
import org.eclipse.jgit.lib.NullProgressMonitor;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.jetbrains.annotations.NotNull;

public class RenameFinder {
   static final Logger LOG = LoggerFactory.getLogger("norterex.status.rename");
   private final RenameDetector detector;
   private final ConfigFiles repository;
   /**
    * Both maps are keyed by ObjectId and are read directly by RenameContentSource, which is why
    * they are package-visible.
    */
   final Map deletedSizes;
   final Map addedBlobs;

   public static int fileSizeLimit() {
      return DiffEntries.getFileSizeLimit();
   }

   public RenameFinder(@NotNull ConfigFiles repository) {
      if (repository == null) {
         notNullFailure(0);
      }

      this.deletedSizes = new HashMap();
      this.addedBlobs = new HashMap();
      this.repository = repository;
      this.detector = RenameFinder2.createDefaultDetector(repository);
   }

   public void addFile(String path, CommitId oid) {
      this.detector.add(DiffEntries.add(path, IdConverter.toObjectId(oid)));
   }

   public void deleteFile(String path, CommitId oid) {
      this.detector.add(DiffEntries.delete(path, IdConverter.toObjectId(oid)));
   }

   /**
    * The content is kept in memory so the detector can compare a blob that is not yet in the
    * repository.
    */
   public void addBlob(String path, CommitId oid, BlobContent object) {
      ObjectId id = IdConverter.toObjectId(oid);
      this.addedBlobs.put(id, object);
      this.detector.add(DiffEntries.add(path, id));
   }

   /**
    * Only the size is recorded; the content of a deleted blob is still opened through the
    * repository reader.
    */
   public void deleteBlob(String path, CommitId oid, long size) {
      ObjectId id = IdConverter.toObjectId(oid);
      this.deletedSizes.put(id, size);
      this.detector.add(DiffEntries.delete(path, id));
   }

   @SneakyThrows
   public List findRenames() {
      ObjectReader reader = this.repository.newObjectReader();
      RenameContentSource source = new RenameContentSource(this, reader);

      try {
         List<DiffEntry> diffs = this.detector.compute(new ContentSource.Pair(source, source), NullProgressMonitor.INSTANCE);
         List<RenamePair> renames = new ArrayList();
         Iterator it = diffs.iterator();

         while(it.hasNext()) {
            DiffEntry entry = (DiffEntry)it.next();
            if (entry.getChangeType() == DiffEntry.ChangeType.RENAME) {
               renames.add(new RenamePair(entry.getOldPath(), entry.getNewPath(), entry.getScore()));
            }
         }

         return renames;
      } catch (IOException | IllegalArgumentException e) {
         throw new GitException2(e);
      }
   }

   private static void notNullFailure(int index) {
      String msg = String.format("Argument %s for @NotNull parameter must not be null", "0");
      throw new IllegalArgumentException(msg);
   }
}
