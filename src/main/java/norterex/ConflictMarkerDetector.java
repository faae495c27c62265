package norterex;

/** Recognises the lines of a conflict block ({@code <<<<<<<}, {@code =======}, {@code >>>>>>>}). */
interface ConflictMarkerDetector {
    boolean isStartMarker(String line);

    boolean isSeparator(String line);

    boolean isEndMarker(String line);
}
