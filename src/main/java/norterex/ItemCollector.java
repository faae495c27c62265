/*
 * A page visitor that records each item's id in a shared set and sorts items into child and root
 * lists by whether they have a parent id. Paging stops after a fixed number of pages.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

class ItemCollector extends PageVisitor {
  final int maxPages;
  final Set ids;
  final List childItems;
  final List rootItems;
  final RepositoryFactory owner;

  ItemCollector(RepositoryFactory factory, int maxPages, Set ids, List childItems, List rootItems) {
    super();
    this.owner = factory;
    this.maxPages = maxPages;
    this.ids = ids;
    this.childItems = childItems;
    this.rootItems = rootItems;
  }

  @Override
  public int maxPages() {
    return this.maxPages;
  }

  @Override
  public void visit(JSONObject item) {
    // The id is required; because ids is a set, an id seen on two pages is stored once there,
    // while the item is still added to a list each time.
    long id = (Long) RestClient.getRequired(item, "id", Long.class);
    this.ids.add(id);
    String codeLink = (String) JsonUtil.getValue(item, "links/code/href", String.class);
    Long parentId = (Long) JsonUtil.getValue(item, "parent/id", Long.class);
    // Items whose parent/id is absent count as roots, and all others count as replies.
    if (parentId != null) {
      this.childItems.add(item);
    } else {
      this.rootItems.add(item);
    }
  }
}
