package norterex;

/** The end of a sink chain: where the parts of a message are finally written (e.g. into a cell's description). */
interface LogWriter extends LogSink {
}
