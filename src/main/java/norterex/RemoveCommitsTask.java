package norterex;

import java.util.List;

class RemoveCommitsTask extends AbstractTask {
    final List commits;
    final int count;
    final RemoveCommitAction action;

    RemoveCommitsTask(final RemoveCommitAction action, final List commits, final int count) {
        this.action = action;
        this.commits = commits;
        this.count = count;
    }

    @Override
    protected void execute() {
        final int index = this.action.owner.todoList.indexOf(this.commits.get(this.count - 1));
        if (index < 0) {
            return;
        }
        this.action.owner.todoList.removeAll(this.commits);
        // Example: last item at index 5, two removed: n is 3, then 4 if row 4 still exists.
        int n = index - this.count;
        if (n + 1 < this.action.owner.todoList.size()) {
            ++n;
        }
        this.action.table.selectRow(n);
    }
}
