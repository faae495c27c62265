/*
 * Names the kind of a tree entry with one of three fixed instances; the constructor is private, so
 * kinds can be compared by reference. of maps PathKind.TREE to DIRECTORY, GITLINK to SUBMODULE,
 * and any other value, null included, to FILE. toString returns the lowercase name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class TreeEntryKind {
   public static final TreeEntryKind FILE = new TreeEntryKind("file");
   public static final TreeEntryKind DIRECTORY = new TreeEntryKind("directory");
   public static final TreeEntryKind SUBMODULE = new TreeEntryKind("submodule");
   private final String name;

   public static @NotNull TreeEntryKind of(PathKind kind) {
      TreeEntryKind result;
      if (kind == PathKind.TREE) {
         result = DIRECTORY;
         if (result == null) {
            notNullFailure(0);
         }

         return result;
      } else if (kind == PathKind.GITLINK) {
         result = SUBMODULE;
         if (result == null) {
            notNullFailure(1);
         }

         return result;
      } else {
         result = FILE;
         if (result == null) {
            notNullFailure(2);
         }

         return result;
      }
   }

   private TreeEntryKind(String name) {
      this.name = name;
   }

   @Override
   public String toString() {
      return this.name;
   }

   private static void notNullFailure(int index) {
      String msg = String.format("@NotNull method must not return null");
      throw new IllegalStateException(msg);
   }
}
