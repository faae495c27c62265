package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// what happens with the links of a text: by default a link key is a URL that opens in the browser
public class LinkHandler implements Listener {

    @Override
    public void handleEvent(Event event) {
        if (event.text != null) {
            linkActivated(event.text, null);
        }
    }

    public void linkActivated(@NotNull String key, @Nullable Object element) {
        BrowserLauncher.open(key);
    }

    @Nullable
    public String getToolTip(@NotNull String key) {
        return key;
    }

    public void fillContextMenu(@NotNull String key, @Nullable Object element, @NotNull Menu2 menu, @NotNull Control widget) {
        menu.add(new ActionBase("Copy Link") {
            @Override
            protected void perform() {
                TextPresenter.show(key, widget.getDisplay());
            }
        });
    }
}
