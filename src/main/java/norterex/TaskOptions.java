package norterex;

/** How a background task is run; the diff view's saves run the default way. */
enum TaskOptions {
    DEFAULT
}
