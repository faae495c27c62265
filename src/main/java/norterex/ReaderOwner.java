package norterex;

/** The command whose process output a {@link LongReader} or {@link ResultReader} reads. */
interface ReaderOwner {
}
