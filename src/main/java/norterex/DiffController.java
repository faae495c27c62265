/*
 * The diff pane of a view. show records the loaded diff, sets each side's edit state from it,
 * renders it and updates the bound actions. Rendering either goes through CompactDiff or writes
 * the whole diff, and in both cases showLines builds the text along with each row's line number,
 * the coloured rows and the start and end offsets of each block, keeping the numbers and offsets
 * as widget data. The context menu uses those offsets to find the block at the click, and
 * takeBlock copies that edit's lines from one side's contents into the other once the guards allow
 * it, then has the owner save. The widgets exist only after createControl, so show, redraw and
 * setOptions check for them first, while addMenuAction needs them to exist already.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.Bullet;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The diff text of a diff view: shows the loaded diff of the selected file, removed lines red, added lines green. */
public final class DiffController {
    /**
     * Background colours of removed and added rows, shared by every instance.
     */
    private static final Color REMOVED = new Color(255, 220, 220);
    private static final Color ADDED = new Color(220, 255, 220);
    /**
     * CompactDiff requires an action, and this one ignores every apply.
     */
    private static final DiffAction NO_ACTION = new DiffAction() {
        @Override
        public void apply(@NotNull ComparePair pair, boolean compare) {
        }
    };

    /**
     * Widget-data key for an int array holding a start and end character offset for each block,
     * stored in pairs.
     */
    private static final String BLOCKS = "diff.blocks";
    // the line number shown before each row of the text
    private static final String NUMBERS = "diff.lineNumbers";

    private final DiffViewBase owner;
    private final SideModel leftSide = new SideModel();
    private final SideModel rightSide = new SideModel();
    private final List<TakeBlockListener> guards = new ArrayList<>();
    /**
     * Stays null until setActions is called, so show skips the update until then.
     */
    private DiffActionsBinding actions;
    private RenderOptions renderOptions = RenderOptions.DEFAULT;
    private Label title;
    private StyledText text;
    /**
     * The diff rendered last, which redraw draws again. It stays set after a take, when loaded is
     * cleared.
     */
    private PreviewResult shown;
    // the diff loaded last; null once a block of it was taken (its blocks are outdated until it is loaded again)
    private PreviewResult loaded;

    DiffController(@NotNull DiffViewBase owner) {
        this.owner = owner;
    }

    @NotNull
    public SideModel getLeftSide() {
        return leftSide;
    }

    @NotNull
    public SideModel getRightSide() {
        return rightSide;
    }

    /** The side edits go to: the right one (Index or working tree). */
    @NotNull
    public SideModel getActiveSide() {
        // Always the right side, the same object getRightSide returns.
        return rightSide;
    }

    public void setActions(@NotNull DiffActionsBinding actions) {
        this.actions = actions;
    }

    public void setOptions(@NotNull RenderOptions renderOptions) {
        this.renderOptions = renderOptions;
        // Applied at once only when the text widget exists. Otherwise createControl applies the
        // options when it builds the widget.
        if (text != null && !text.isDisposed()) {
            applyOptions();
        }
    }

    @NotNull
    public RenderOptions getRenderOptions() {
        return renderOptions;
    }

    /** Asked before a block is taken from one side into the other. */
    public void addGuard(@NotNull TakeBlockListener guard) {
        guards.add(guard);
    }

    /**
     * Takes the changed block {@code block} (an index of the loaded diff's edits) from one side into the other: into the
     * right side if {@code toRight}, else into the left one, if that side is editable and the guards let it go ahead.
     * The edited side is saved.
     */
    public void takeBlock(int block, boolean toRight) {
        PreviewResult result = loaded;
        // Nothing happens when no diff is loaded (including after a take), when the source is not
        // a PreviewLoader, when the index is outside the edits, or when the target side is not
        // editable.
        if (result == null || !(owner.getPreviewSource() instanceof PreviewLoader) || block < 0 || block >= result.getDiff().getEdits().size()
            || !(toRight ? rightSide : leftSide).getState().isEditable()) {
            return;
        }
        PreviewLoader loader = (PreviewLoader)owner.getPreviewSource();
        Edit edit = result.getDiff().getEdits().get(block);
        // The check is repeated inside because a guard may run this later, after another diff was
        // loaded. A stale take then does nothing. Clearing loaded stops the block offsets of the
        // old diff from being used again.
        Runnable take = () -> {
            if (loaded != result) {
                return;
            }
            loaded = null;
            List<String> target = (toRight ? loader.getRightContents() : loader.getLeftContents()).getLines();
            List<String> source = (toRight ? loader.getLeftContents() : loader.getRightContents()).getLines();
            int start = toRight ? edit.getBeginB() : edit.getBeginA();
            // The target range is cleared before the source lines are inserted at the same start.
            target.subList(start, toRight ? edit.getEndB() : edit.getEndA()).clear();
            List<String> lines = source.subList(toRight ? edit.getBeginA() : edit.getBeginB(), toRight ? edit.getEndA() : edit.getEndB());
            target.addAll(start, lines);
            BlockList blocks = new BlockList();
            blocks.add(start, start + lines.size());
            owner.saveLines(toRight, blocks);
        };
        // Each guard wraps the take built so far, so the guard added last is asked first. A guard
        // that never calls next stops the take.
        for (TakeBlockListener guard : guards) {
            Runnable next = take;
            // next captures the current take for this guard, because take itself is reassigned on
            // the following pass.
            take = () -> guard.beforeTakeBlock(toRight, next);
        }
        take.run();
    }

    /** The block of the loaded diff shown at the caret, -1 if there is none. */
    public int getBlockAtCaret() {
        // Returns -1 when there is no loaded diff, when the widget is missing or disposed, or when
        // no block offsets have been stored.
        if (loaded == null || text == null || text.isDisposed() || !(text.getData(BLOCKS) instanceof int[])) {
            return -1;
        }
        int[] offsets = (int[])text.getData(BLOCKS);
        int caret = text.getCaretOffset();
        // The offsets come in pairs and the end is exclusive. For example, with offsets
        // {10,30,50,70} a caret at 55 matches i = 2, which is block 1, while a caret at 30 is in
        // no block.
        for (int i = 0; i + 1 < offsets.length; i += 2) {
            if (offsets[i] <= caret && caret < offsets[i + 1]) {
                return i / 2;
            }
        }
        return -1;
    }

    /** Loads the diff of the selected file again. */
    public void refresh() {
        owner.reload();
    }

    @NotNull
    Composite createControl(@NotNull Composite parent, @NotNull DiffActions fileActions) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        title = new Label(composite, SWT.NONE);
        title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text = new StyledText(composite, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        Menu menu = new Menu(text);
        for (ActionBase action : fileActions.getActions()) {
            MenuItem item = new MenuItem(menu, SWT.PUSH);
            item.setText(action.getText() != null ? action.getText() : action.getId());
            item.addListener(SWT.Selection, event -> action.start());
            // The item's enabled state is recomputed each time the menu opens.
            menu.addListener(SWT.Show, event -> item.setEnabled(action.isEnabled()));
        }
        addTakeItem(menu, "Take Block from Left", true);
        addTakeItem(menu, "Take Block from Right", false);
        text.setMenu(menu);
        text.addLineStyleListener(event -> {
            int row = text.getLineAtOffset(event.lineOffset);
            // A bullet is drawn only when line numbers are switched on and the stored numbers
            // cover this row. The glyph width of 56 reserves a margin for the number.
            if (owner.getSettings().isShowLineNumbers() && text.getData(NUMBERS) instanceof String[] numbers && row < numbers.length) {
                StyleRange style = new StyleRange();
                style.metrics = new GlyphMetrics(0, 0, 56);
                event.bullet = new Bullet(ST.BULLET_TEXT, style);
                event.bullet.text = numbers[row];
                event.bulletIndex = row;
            }
        });
        // the block taken is the one clicked at
        text.addListener(SWT.MenuDetect, event -> {
            // The click is converted from display to text coordinates. When it is not over any
            // text, the offset is negative and the caret stays where it was.
            int offset = text.getOffsetAtPoint(text.toControl(event.x, event.y));
            if (offset >= 0) {
                text.setCaretOffset(offset);
            }
        });
        applyOptions();
        return composite;
    }

    private void addTakeItem(@NotNull Menu menu, @NotNull String label, boolean toRight) {
        MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(label);
        item.addListener(SWT.Selection, event -> takeBlock(getBlockAtCaret(), toRight));
        // A take item is enabled only when the caret lies in a block and the target side is
        // editable.
        menu.addListener(SWT.Show, event -> item.setEnabled(getBlockAtCaret() >= 0 && (toRight ? rightSide : leftSide).getState().isEditable()));
    }

    /** Shows a loaded diff (or that there is none) under the given title. */
    void show(@NotNull String label, @Nullable PreviewResult result) {
        // loaded and the side states are set even before the widgets exist, and with no result
        // both sides get RefState.NONE.
        loaded = result;
        leftSide.setState(result != null ? new RefState(result.getLeftEditMode()) : RefState.NONE);
        rightSide.setState(result != null ? new RefState(result.getRightEditMode()) : RefState.NONE);
        if (text != null && !text.isDisposed()) {
            title.setText(label);
            render(result);
        }
        // Actions are updated after the side states change, so they see the new states.
        if (actions != null) {
            actions.updateAll();
        }
    }

    /** Draws the diff shown again (after the view's settings changed). */
    void redraw() {
        if (text != null && !text.isDisposed()) {
            render(shown);
        }
    }

    void clear() {
        show("", null);
    }

    void setFocus() {
        if (text != null && !text.isDisposed()) {
            text.setFocus();
        }
    }

    private void render(@Nullable PreviewResult result) {
        shown = result;
        // The line numbers are cleared first, so an empty or binary diff does not draw the numbers
        // left from the previous one.
        text.setData(NUMBERS, null);
        if (result == null) {
            text.setText("");
            return;
        }
        LineDiff diff = result.getDiff();
        // compact mode: only the changed blocks with their context lines, the equal lines between them skipped
        CompactDiff compact = owner.getSettings().isCompactLines() && !isBinary(diff)
                              ? CompactDiff.create(diff.getLeft().getLines(), diff.getRight().getLines(), LineMode.NONE, LineMode.NONE, toRanges(diff),
                                                   new LineMatcher(new ArrayList()), NO_ACTION, null, null, null,
                                                   (oldLines, newLines, oldMode, newMode, oldSource, newSource, matcher, changes, editorFrom, action, leftViewport, rightViewport)
                                                           -> showLines(text, oldLines, newLines, oldSource, newSource, changes))
                              : null;
        if (compact != null) {
            TextBuffer buffer = new TextBuffer(text);
            compact.update(new ComparePair(buffer, buffer), true);
        }
        else {
            showDiff(text, diff);
        }
    }

    /** Shows the whole diff in {@code text}. */
    static void showDiff(@NotNull StyledText text, @NotNull LineDiff diff) {
        if (isBinary(diff)) {
            // Binary diffs get a fixed note with no line numbers and no block offsets.
            text.setText("Binary files differ");
        }
        else {
            showLines(text, diff.getLeft().getLines(), diff.getRight().getLines(), null, null, toRanges(diff));
        }
    }

    private static boolean isBinary(@NotNull LineDiff diff) {
        return diff.getLeft().isBinary() || diff.getRight().isBinary();
    }

    @NotNull
    private static List<LineRange> toRanges(@NotNull LineDiff diff) {
        List<LineRange> changes = new ArrayList<>();
        for (Edit edit : diff.getEdits()) {
            // Edit ends are exclusive while LineRange ends are inclusive, so A 4..6 becomes 4..5.
            // A pure insertion at 4 becomes 4..3, which the removed-line loop skips.
            changes.add(new LineRange(edit.getBeginA(), edit.getEndA() - 1, edit.getBeginB(), edit.getEndB() - 1));
        }
        return changes;
    }

    /** Shows the lines unified: equal ones indented, removed ones with "- ", added ones with "+ "; rows without a line number (skipped-lines notes) as they are. */
    private static void showLines(@NotNull StyledText text, @NotNull List left, @NotNull List right, @Nullable TextSource leftSource,
                                  @Nullable TextSource rightSource, @NotNull List changes) {
        StringBuilder sb = new StringBuilder();
        List<String> numbers = new ArrayList<>();
        List<StyleRange> styles = new ArrayList<>();
        // Two offsets per change, its start and its end in the text.
        int[] blocks = new int[2 * changes.size()];
        int block = 0;
        int line = 0;
        for (Object change : changes) {
            LineRange range = (LineRange)change;
            // Equal lines before the change are taken from the left side only.
            for (; line < range.getOldStart(); line++) {
                appendEqual(sb, numbers, left, leftSource, line);
            }
            // A block starts before its removed rows and ends after its added rows.
            blocks[2 * block] = sb.length();
            for (int i = range.getOldStart(); i <= range.getOldEnd(); i++) {
                appendStyled(sb, styles, "- " + left.get(i), REMOVED);
                numbers.add(numberOf(leftSource, i));
            }
            for (int i = range.getNewStart(); i <= range.getNewEnd(); i++) {
                appendStyled(sb, styles, "+ " + right.get(i), ADDED);
                numbers.add(numberOf(rightSource, i));
            }
            blocks[2 * block + 1] = sb.length();
            block++;
            // Output resumes on the left side just after the removed range.
            line = range.getOldEnd() + 1;
        }
        // The equal lines after the last change.
        for (; line < left.size(); line++) {
            appendEqual(sb, numbers, left, leftSource, line);
        }
        // Entry i of numbers belongs to row i of the text, which is how the line style listener
        // looks up the number of a row.
        text.setData(NUMBERS, numbers.toArray(new String[0]));
        text.setText(sb.toString());
        text.setData(BLOCKS, blocks);
        text.setStyleRanges(styles.toArray(new StyleRange[0]));
        // Each styled row also gets its whole line background coloured, not only the characters it
        // covers.
        for (StyleRange style : styles) {
            int index = text.getLineAtOffset(style.start);
            text.setLineBackground(index, 1, style.background);
        }
    }

    private static void appendEqual(@NotNull StringBuilder sb, @NotNull List<String> numbers, @NotNull List lines, @Nullable TextSource source, int row) {
        String line = (String)lines.get(row);
        // Without a source, every row is indented and numbered row + 1. With a source, a row whose
        // source text is empty is a note: it is written as it is with a blank number, and dropped
        // if it is empty too.
        if (source == null || !source.getText(row).isEmpty()) {
            sb.append("  ").append(line).append('\n');
            numbers.add(numberOf(source, row));
        }
        else if (!line.isEmpty()) {
            sb.append(line.endsWith("\n") ? line : line + '\n');
            numbers.add("");
        }
    }

    /** The file's line number of the row: the one its source gives (compact text), else the row's. */
    @NotNull
    private static String numberOf(@Nullable TextSource source, int row) {
        // For example, row 0 without a source gives "1".
        return source != null ? source.getText(row) : String.valueOf(row + 1);
    }

    /** Adds the action to the diff text's context menu (once the control is created), enabled as it applies when the menu opens. */
    public void addMenuAction(@NotNull ActionBase action) {
        // Needs the menu that createControl made. Index 0 places the new item at the top, above
        // the items added before it.
        Menu menu = text.getMenu();
        MenuItem item = new MenuItem(menu, SWT.PUSH, 0);
        item.setText(action.getText() != null ? action.getText() : action.getId());
        item.addListener(SWT.Selection, event -> action.start());
        menu.addListener(SWT.Show, event -> {
            // The action's state is refreshed just before isEnabled is read: through update for a
            // FactoryAction, otherwise through updateState.
            if (action instanceof FactoryAction) {
                ((FactoryAction) action).update();
            }
            else {
                action.updateState();
            }
            item.setEnabled(action.isEnabled());
        });
    }

    private static void appendStyled(@NotNull StringBuilder sb, @NotNull List<StyleRange> styles, @NotNull String line, @NotNull Color background) {
        StyleRange style = new StyleRange();
        // The range covers the line's characters but not the newline appended after them.
        style.start = sb.length();
        style.length = line.length();
        style.background = background;
        styles.add(style);
        sb.append(line).append('\n');
    }

    private void applyOptions() {
        // With no font in the options the system font is used, and the tab width always comes from
        // the options.
        text.setFont(renderOptions.getFont() != null ? renderOptions.getFont() : text.getDisplay().getSystemFont());
        text.setTabs(renderOptions.getTabWidth());
    }
}
