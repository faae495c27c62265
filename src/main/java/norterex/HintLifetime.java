package norterex;

// how long "dismiss" lasts: for this run of the program or for good
public enum HintLifetime {
    SESSION, PERMANENT
}
