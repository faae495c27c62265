/*
 * Wraps a ref chooser widget, which is a fixed list or a combo box picked once at construction,
 * and maps between the names it shows and BranchName refs. setRefs fills a cache keyed by display
 * name, hands the sorted local names to the backend and picks an initial selection. getSelectedRef
 * reads the backend's current name back through that cache. Most other methods forward to the
 * backend.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefSelector {

   /**
    * Maps display name to ref and is refilled by each setRefs call; it also holds non-local refs,
    * though only local names reach the backend.
    */
   private final Map<String, BranchName> cache;
   private final RefChooser backend;


   /**
    * When fixed is true the backend is a RefListChooser, otherwise a RefComboChooser; the field is
    * final, so it never changes.
    */
   public RefSelector(@NotNull String title, @NotNull Composite parent, boolean fixed) {
      this.cache = new HashMap<String, BranchName>();
      this.backend = fixed?new RefListChooser(title, parent):new RefComboChooser(title, parent);
   }

   @Nullable
   public BranchName getSelectedRef() {
      String name;
      if (this.backend instanceof RefComboChooser) {
         RefComboChooser vo = (RefComboChooser)this.backend;
         name = vo.getSelectedItem();
      } else {
         if (!(this.backend instanceof RefListChooser)) {
            throw new CommitNetException();
         }

         RefListChooser fixed = (RefListChooser)this.backend;
         name = fixed.getSelectedName();
      }

      if (name == null) {
         return null;
      } else {
         BranchName r = this.cache.get(name);
         if (r != null) {
            return r;
         } else {
            // Names not in the cache are taken as branch names, so "feature" becomes
            // "refs/heads/feature" while "refs/tags/v1" is kept; an invalid result gives null
            // instead of an exception.
            String full = name.startsWith("refs/")?name:"refs/heads/" + name;
            return !BranchName.isValid(full)?null:BranchName.of(full);
         }
      }
   }

   public RefChooser getBackend() {
      return this.backend;
   }

   public void applyFilter(@NotNull FilterField filterField) {
      this.backend.applyFilter(filterField);
   }

   public void setRefs(@NotNull Collection refs, @Nullable BranchName selected) {
      this.cache.clear();
      ArrayList names = new ArrayList();
      for (BranchName r : (Collection<BranchName>) refs) {
         String local = r.getFullName();
         String name = local;
         // Local heads lose "refs/heads/" ("refs/heads/main" gives "main"); other refs lose only
         // "refs/" ("refs/remotes/origin/main" gives "remotes/origin/main").
         if (r.isLocal() && local.startsWith("refs/heads/")) {
            name = local.substring("refs/heads/".length());
         } else if (local.startsWith("refs/")) {
            name = local.substring("refs/".length());
         }

         // fall back to the full name if the short one is already taken
         if (!this.cache.containsKey(name)) {
            // Otherwise the key stays the full name, so a second ref shortening to an existing key
            // does not overwrite it.
            local = name;
         }

         BranchName previous = this.cache.put(local, r);
         // The check expects each key to be new, which fails if two refs share a full name.
         Check.isTrue(previous == null);
         if (r.isLocal()) {
            names.add(local);
         }
      }

      String local = null;
      if (selected != null) {
         // The preferred ref is selected only if its shortened name is one of the listed local
         // names; otherwise "master", then "develop", else nothing.
         local = selected.getFullName();
         if (local.startsWith("refs/heads/")) {
            local = local.substring("refs/heads/".length());
         }

         if (!names.contains(local)) {
            local = null;
         }
      }

      if (local == null) {
         if (names.contains("master")) {
            local = "master";
         } else if (names.contains("develop")) {
            local = "develop";
         }
      }

      // Selection is by name, so sorting after choosing it is harmless.
      names.sort(ComparisonUtil.COMPARATOR);
      if (this.backend instanceof RefComboChooser) {
         RefComboChooser vo = (RefComboChooser)this.backend;
         vo.setItems(names);
         if (local != null) {
            vo.select(local);
         }
      } else {
         if (!(this.backend instanceof RefListChooser)) {
            throw new CommitNetException();
         }

         RefListChooser fixed = (RefListChooser)this.backend;
         fixed.setItems(names, local);
      }

   }

   public void openFolder() {
      UiUtil.activate(this.backend.getControl());
   }

   public boolean hasChanges() {
      return this.backend.hasChanges();
   }

   public void setAutoFetch(boolean enabled) {
      this.backend.setAutoFetch(enabled);
   }

   /**
    * Counts every cached ref, including ones not shown in the backend.
    */
   public int size() {
      return this.cache.size();
   }

   public void setCompact(boolean compact) {
      this.backend.setCompact(compact);
   }

}
