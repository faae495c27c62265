/*
 * A menu entry that runs its drop operation when chosen; DropHandler sets its text and enabled
 * state from the operation.
 */
package norterex;

class OperationMenuItem extends ActionBase {
  final DropOperation op;
  final DropHandler handler;

  OperationMenuItem(DropHandler handler, DropOperation op) {
    this.handler = handler;
    this.op = op;
  }

  @Override
  protected void perform() {
    op.execute();
  }
}
