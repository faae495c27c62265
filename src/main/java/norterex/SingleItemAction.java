/*
 * Task that runs an ItemsCommand over a one-element list holding the given item, through the
 * owner's parent operator under the action's label.
 */
package norterex;

import java.util.Collections;

class SingleItemAction
extends AbstractTask {
    final Item item;
    final ActionOwner owner;

    SingleItemAction(ActionOwner actionOwner, Item item) {
        this.owner = actionOwner;
        this.item = item;
    }

    @Override
    protected void execute() {
        ActionLabel actionLabel = new ActionLabel(Labels.actionName());
        this.owner.parent.getOperator().run(new ItemsCommand(Collections.singletonList(this.item)), actionLabel);
    }
}
