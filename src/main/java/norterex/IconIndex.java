/*
 * Hands out consecutive icon indices from 0 to 16 in declaration order. getCount reports how many
 * have been assigned, which is 17 once the class has initialized.
 */
package norterex;

public final class IconIndex {
    /**
     * This field must stay above the constants. Static initializers run in textual order, so a
     * later "= 0" would reset the counter after numbering and getCount would return 0.
     */
    private static int nextIndex = 0;

    public static int getCount() {
        return nextIndex;
    }

    public static final int STATE_A = nextIndex++;
    public static final int STATE_B = nextIndex++;
    public static final int STATE_C = nextIndex++;
    public static final int STATE_D = nextIndex++;
    public static final int STATE_E = nextIndex++;
    public static final int STATE_F = nextIndex++;
    public static final int STATE_G = nextIndex++;
    public static final int STATE_H = nextIndex++;
    public static final int STATE_I = nextIndex++;
    public static final int STATE_J = nextIndex++;
    public static final int STATE_K = nextIndex++;
    public static final int STATE_L = nextIndex++;
    public static final int STATE_M = nextIndex++;
    public static final int STATE_N = nextIndex++;
    public static final int STATE_O = nextIndex++;
    public static final int STATE_P = nextIndex++;
    public static final int STATE_Q = nextIndex++;
}
