/*
 * A menu entry whose perform does nothing; DropHandler adds it as the last item, Cancel.
 */
package norterex;

class CancelMenuItem extends ActionBase {
  final DropHandler handler;

  CancelMenuItem(DropHandler handler, String title) {
    super(title);
    this.handler = handler;
  }

  @Override
  protected void perform() {}
}
