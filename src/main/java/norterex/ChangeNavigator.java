package norterex;

/** Moves a window's diff to another changed file. */
public interface ChangeNavigator {
    /** Selects the next ({@code direction} 1) or previous (-1) changed file that has a diff and shows its diff. */
    void selectChange(int direction);
}
