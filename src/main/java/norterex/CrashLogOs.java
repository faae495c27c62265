package norterex;

/**
 * The operating system a native crash log was written on.
 */
public enum CrashLogOs {
    win,
    linux,
    osx,
    other
}
