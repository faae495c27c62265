package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

// a bordered frame whose body holds one control filling it
public final class BorderPanel {

    private final Composite root;
    private final Composite body;

    private BorderPanel(@NotNull Composite root, @NotNull Composite body) {
        this.root = root;
        this.body = body;
    }

    @NotNull
    public static BorderPanel create(@NotNull Composite parent) {
        Composite root = new Composite(parent, SWT.BORDER);
        root.setLayout(new FillLayout());
        Composite body = new Composite(root, SWT.NONE);
        body.setLayout(new FillLayout());
        return new BorderPanel(root, body);
    }

    @NotNull
    public Composite getRoot() {
        return root;
    }

    @NotNull
    public Composite getBody() {
        return body;
    }
}
