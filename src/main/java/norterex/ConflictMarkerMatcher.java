/*
 * Classifies text lines as conflict start, separator or end markers by their fixed seven-character
 * markers.
 */
package norterex;

final class ConflictMarkerMatcher implements ConflictMarkerDetector {
	@Override
	public boolean isStartMarker(String line) {
		// The trailing space is required, so a bare "<<<<<<<" line is not a start marker.
		return line.startsWith("<<<<<<< ");
	}

	@Override
	public boolean isSeparator(String line) {
		// Exact match only: a separator followed by trailing whitespace is not recognized.
		return line.equals("=======");
	}

	@Override
	public boolean isEndMarker(String line) {
		return line.startsWith(">>>>>>> ");
	}
}
