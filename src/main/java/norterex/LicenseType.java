package norterex;

// the state of the licence: none (free, non-commercial or commercial use may be chosen), restricted (non-commercial use
// no longer offered) or valid
public enum LicenseType {
    NONE, RESTRICTED, VALID
}
