/*
 * A single shared instance builds search layouts whose margin is 8 scaled by the composite's
 * screen factor, so a factor of 2 gives 16, passed for all four values.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/** Margins for dialog layouts, scaled to the screen's zoom. */
public final class LayoutFactory {
    private static final LayoutFactory INSTANCE = new LayoutFactory();

    private LayoutFactory() {
    }

    @NotNull
    public static LayoutFactory getInstance() {
        return INSTANCE;
    }

    @NotNull
    public SearchLayout createSearchLayout(@NotNull Composite composite) {
        int margin = 8 * TextPresenter.getScaleFactor(composite);
        return new SearchLayout(margin, margin, margin, margin);
    }
}
