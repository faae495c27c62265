package norterex;

/** The debug log of the Log's working-tree row. */
final class Logger2 {
    static final Logger DEBUG = LoggerFactory.getLogger("norterex.log.wt");

    private Logger2() {
    }
}
