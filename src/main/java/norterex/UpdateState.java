package norterex;

// what a tool bar update brings up to date: its items, or only their enabled and checked state
public enum UpdateState {
    ITEMS, ENABLEMENT
}
