package norterex;

// how two items were matched: by similar content, at the same place, or as created together
public enum MatchType {
    SIMILARITY,
    IN_PLACE,
    CREATION
}
