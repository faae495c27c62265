/*
 * Toggle action tied to one author display mode: it starts checked when the controller already
 * uses that mode, and performing it switches the controller to that mode.
 */
package norterex;

class BranchActionItem extends ActionBase {
        private final AuthorDisplayMode target;
        private final AuthorColumn2 controller;

        public BranchActionItem(String title, AuthorDisplayMode target, AuthorColumn2 controller) {
            this.target = target;
            this.controller = controller;
            this.setText(title);
            this.setEnabled(true);
            this.setToggle(true);
            this.setChecked(this.controller.getAuthorMode() == this.target);
        }

        @Override
        protected void perform() {
            controller.setAuthorMode(target);
        }
    }
