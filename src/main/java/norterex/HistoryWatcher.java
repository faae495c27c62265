package norterex;

/** Told of the history of the files a {@link FileViewBase} shows (optional to the view). */
interface HistoryWatcher {
}
