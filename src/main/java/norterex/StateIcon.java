/*
 * Provides one icon for each of the seventeen IconIndex states. They are built once during class
 * initialization: a FilesPanel is created over the submodules image, sized by
 * IconIndex.getCount(), and each constant takes its icon from position zero and its own index.
 * Each instance then holds that Icon, so getIcon returns the same object on every call.
 */
package norterex;

public final class StateIcon implements IconProvider {
    private static final FilesPanel iconFactory;
    public static final StateIcon STATE_ICON_A;
    public static final StateIcon STATE_ICON_B;
    public static final StateIcon STATE_ICON_C;
    public static final StateIcon STATE_ICON_D;
    public static final StateIcon STATE_ICON_E;
    public static final StateIcon STATE_ICON_F;
    public static final StateIcon STATE_ICON_G;
    public static final StateIcon STATE_ICON_H;
    public static final StateIcon STATE_ICON_I;
    public static final StateIcon STATE_ICON_J;
    public static final StateIcon STATE_ICON_K;
    public static final StateIcon STATE_ICON_L;
    public static final StateIcon STATE_ICON_M;
    public static final StateIcon STATE_ICON_N;
    public static final StateIcon STATE_ICON_O;
    public static final StateIcon STATE_ICON_P;
    public static final StateIcon STATE_ICON_Q;
    private final Icon icon;

    private StateIcon(int index) {
        // The constructor reads the static factory, so instances can only be built after
        // iconFactory has been assigned.
        this.icon = iconFactory.getIcon(0, index);
    }

    @Override
    public Icon getIcon() {
        return this.icon;
    }

    static {
        // The factory is created first because every constructor call below uses it. Calling
        // IconIndex.getCount() also forces IconIndex to initialize, so the count is already 17 at
        // this point.
        iconFactory = new FilesPanel(1, IconIndex.getCount(), GitImages.getSubmodulesImage());
        STATE_ICON_A = new StateIcon(IconIndex.STATE_A);
        STATE_ICON_B = new StateIcon(IconIndex.STATE_B);
        STATE_ICON_C = new StateIcon(IconIndex.STATE_C);
        STATE_ICON_D = new StateIcon(IconIndex.STATE_D);
        STATE_ICON_E = new StateIcon(IconIndex.STATE_E);
        STATE_ICON_F = new StateIcon(IconIndex.STATE_F);
        STATE_ICON_G = new StateIcon(IconIndex.STATE_G);
        STATE_ICON_H = new StateIcon(IconIndex.STATE_H);
        STATE_ICON_I = new StateIcon(IconIndex.STATE_I);
        STATE_ICON_J = new StateIcon(IconIndex.STATE_J);
        STATE_ICON_K = new StateIcon(IconIndex.STATE_K);
        STATE_ICON_L = new StateIcon(IconIndex.STATE_L);
        STATE_ICON_M = new StateIcon(IconIndex.STATE_M);
        STATE_ICON_N = new StateIcon(IconIndex.STATE_N);
        STATE_ICON_O = new StateIcon(IconIndex.STATE_O);
        STATE_ICON_P = new StateIcon(IconIndex.STATE_P);
        STATE_ICON_Q = new StateIcon(IconIndex.STATE_Q);
    }
}
