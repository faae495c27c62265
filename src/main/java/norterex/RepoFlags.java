/*
 * Stores eight boolean flags in one fixed array, with each getter and setter pair addressing one
 * slot by a constant index. All flags start false, as Java defaults new boolean arrays, and no
 * method resizes or bulk-resets the array.
 */
package norterex;

/**
 * The eight user flags (A to H) a repository can carry in the repositories list.
 */
public final class RepoFlags {

    /**
     * Index 0 backs flag A, up to index 7 for flag H. Adding a flag means growing this array and
     * keeping the accessor indices in step with it.
     */
    private final boolean[] flags = new boolean[8];

    public boolean isFlagA() { return flags[0]; }
    public boolean isFlagB() { return flags[1]; }
    public boolean isFlagC() { return flags[2]; }
    public boolean isFlagD() { return flags[3]; }
    public boolean isFlagE() { return flags[4]; }
    public boolean isFlagF() { return flags[5]; }
    public boolean isFlagG() { return flags[6]; }
    public boolean isFlagH() { return flags[7]; }

    public void setFlagA(boolean value) { flags[0] = value; }
    public void setFlagB(boolean value) { flags[1] = value; }
    public void setFlagC(boolean value) { flags[2] = value; }
    public void setFlagD(boolean value) { flags[3] = value; }
    public void setFlagE(boolean value) { flags[4] = value; }
    public void setFlagF(boolean value) { flags[5] = value; }
    public void setFlagG(boolean value) { flags[6] = value; }
    public void setFlagH(boolean value) { flags[7] = value; }
}
