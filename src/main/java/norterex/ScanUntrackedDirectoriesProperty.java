package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ScanUntrackedDirectoriesProperty extends @QPropDescB(
		key = "status.scanUntrackedDirectories",
		def = true,
		needsRestart = false,
		desc = "Set to 'false' to not scan into untracked directories."
) BooleanProperty {}
