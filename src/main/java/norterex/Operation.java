package norterex;

// a piece of work the user started; its git commands and status scans run on its behalf
public interface Operation {
}
