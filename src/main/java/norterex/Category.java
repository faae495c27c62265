package norterex;

/**
 * The kinds of application window.
 */
public enum Category {
    main,
    log
}
