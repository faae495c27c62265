/*
 * Shows a labelled multi-line text field for editing a list of strings. setLines joins the entries
 * with the platform delimiter, and getLines splits the text back, trimming each line and dropping
 * blank ones.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;

// a preferences panel editing a list of entries, one a line (blank lines dropped)
final class LineListEditor {

    private final Composite panel;
    private final Text text;

    LineListEditor(@NotNull String label, int width, @NotNull Composite parent) {
        panel = LayoutUtil.createComposite(parent);
        panel.setLayout(new GridLayout(1, false));
        ControlFactory.createLabel(label, null, width, panel);
        text = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    }

    @NotNull
    Composite getPanel() {
        return panel;
    }

    void setLines(@NotNull List<String> lines) {
        text.setText(String.join(Text.DELIMITER, lines));
    }

    @NotNull
    List<String> getLines() {
        List<String> lines = new ArrayList<>();
        // Splitting on "\r?\n" handles both delimiters. Because entries are trimmed, "  a \n\n b"
        // yields [a, b], so a round trip may not give back the exact text that was typed.
        for (String line : text.getText().split("\r?\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }
}
