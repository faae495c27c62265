/*
 * Supplies sizes and content to the rename detector, preferring data registered on the owning
 * RenameFinder over the repository. Ids in deletedSizes report their recorded size but are opened
 * through the reader. Ids in addedBlobs are served from memory through BlobContentLoader. All
 * other ids go to the reader.
 */
package norterex;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.diff.ContentSource;
import org.eclipse.jgit.errors.MissingObjectException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectReader;
import org.jetbrains.annotations.Nullable;

class RenameContentSource extends ContentSource {
   private final Map blobCache = new HashMap();
   final ObjectReader reader;
   final RenameFinder owner;

   RenameContentSource(RenameFinder finder, ObjectReader reader) {
      this.owner = finder;
      this.reader = reader;
   }

   public long size(String pathName, ObjectId oid) throws IOException {
      Long addedSize = (Long)this.owner.deletedSizes.get(oid);
      if (addedSize != null) {
         return addedSize.intValue();
      } else {
         BlobContentLoader deletedBlob = this.cachedBlob(oid);
         if (deletedBlob != null) {
            return deletedBlob.getSize();
         } else {
            try {
               // A blob missing from the repository reports size 0 instead of failing.
               return this.reader.getObjectSize(oid, 3);
            } catch (MissingObjectException e) {
               return 0L;
            }
         }
      }
   }

   public ObjectLoader open(String pathName, ObjectId oid) throws IOException {
      if (this.owner.deletedSizes.containsKey(oid)) {
         return this.reader.open(oid);
      } else {
         BlobContentLoader addedBlob = this.cachedBlob(oid);
         return addedBlob != null ? addedBlob : this.reader.open(oid, 3);
      }
   }

   /**
    * Wraps each added blob in a loader once and reuses that loader from blobCache; an id with no
    * added blob yields null.
    */
   private @Nullable BlobContentLoader cachedBlob(ObjectId oid) {
      BlobContentLoader objectLoader = (BlobContentLoader)this.blobCache.get(oid);
      if (objectLoader == null) {
         BlobContent blob = (BlobContent)this.owner.addedBlobs.get(oid);
         objectLoader = blob != null ? new BlobContentLoader(blob) : null;
         this.blobCache.put(oid, objectLoader);
      }

      return objectLoader;
   }
}
