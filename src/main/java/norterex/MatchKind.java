package norterex;

// the label a matched item gets: how it was matched, or that its content was modified
public enum MatchKind {
    ChangeModified,
    MatchSimilarity,
    MatchInPlace,
    MatchCreation
}
