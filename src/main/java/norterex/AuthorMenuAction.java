package norterex;

import org.jetbrains.annotations.NotNull;

/** Chooses how a log view shows authors; checked while it is the view's format. */
public final class AuthorMenuAction extends ActionBase {
    @NotNull
    private final AuthorFormat format;
    @NotNull
    private final NamedLogView view;

    public AuthorMenuAction(@NotNull String label, @NotNull AuthorFormat format, @NotNull NamedLogView view) {
        super(label);
        this.format = format;
        this.view = view;
        setToggle(true);
    }

    @Override
    protected boolean isChecked() {
        return view.getAuthorFormat() == format;
    }

    @Override
    protected void perform() {
        view.setAuthorFormat(format);
    }
}
