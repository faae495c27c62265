/*
 * Context-menu action that copies the output widget's selected text to the clipboard.
 */
package norterex;

class CopyTextAction
extends ActionBase {

    final OutputTextMenu menu;

    CopyTextAction(OutputTextMenu menu, String actionName) {
        super(actionName);
        this.menu = menu;
    }

    @Override
    protected void perform() {
        String text = this.menu.textWidget.getSelectionText();
        // An empty selection copies the whole text, which matches the "Copy All" label
        // OutputTextMenu picks when the selection range is empty.
        if (text.length() == 0) {
            text = this.menu.textWidget.getText();
        }
        ScaleUtil.copyToClipboard(text, this.menu.textWidget.getDisplay());
    }
}
