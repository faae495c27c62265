package norterex;

/** Where ignore patterns come from. */
enum RuleSource {
    /** core.excludesFile */
    GLOBAL,
    /** .git/info/exclude (and info/sparse-checkout) */
    EXCLUDE,
    /** a .gitignore file in the working tree */
    LOCAL
}
