package norterex;

/** How a file takes part in rename detection. */
public enum CandidateType {
    ADD, DELETE, COPY, RENAME
}
