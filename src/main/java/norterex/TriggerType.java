package norterex;

/** When a scheduled repository task may run. */
public enum TriggerType {
    /** once the repository is no longer the active one (its window lost focus or was closed) */
    deactivated
}
