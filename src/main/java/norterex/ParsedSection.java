/*
 * Mutable holder for the indexed entries of one section plus an optional header that stays null
 * until assigned.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class ParsedSection {
  final List<IndexedName> entries = new ArrayList<>();
  @Nullable
  IndexedName header;
}
