package norterex;

/** How the author column shows a person. */
public enum AuthorFormat {
    compact, full, withEmail
}
