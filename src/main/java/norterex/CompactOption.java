package norterex;

/** The choices of the compact diff's options table, in the order of the settings. */
enum CompactOption {
	FIRST,
	SECOND,
	THIRD,
	FOURTH,
	FIFTH
}
