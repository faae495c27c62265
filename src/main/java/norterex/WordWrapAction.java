/*
 * Toggle action that applies its checked state to the output text's word wrap and saves it as
 * "output.wordWrap", the key createOutputText reads.
 */
package norterex;

class WordWrapAction
extends ActionBase {

    final OutputTextMenu menu;

    WordWrapAction(OutputTextMenu menu, String actionName) {
        super(actionName);
        this.menu = menu;
    }

    @Override
    protected void perform() {
        boolean wordWrap = this.isChecked();
        this.menu.textWidget.setWordWrap(wordWrap);
        this.menu.dialog.settings.setBoolean("output.wordWrap", wordWrap);
    }
}
