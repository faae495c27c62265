package norterex;

/**
 * Classifies the cause of a {@link CategorizedException}.
 */
public enum TrackingErrorKind
{
  /** The error cause is unclassified. */
  UNKNOWN,

  MAYBE_ISSUE4129,

  ISSUE4129,

  DETACHED_JOIN_CONSISTENCY_CHECK,
}
