/*
 * Boolean setting, off by default, that adds --no-hardlinks to git clone for cases where cloning a
 * local repository to or from a mapped network drive fails.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class NoHardLinksProperty extends @QPropDescB(key = "core.clone.noHardLinks", def = false, needsRestart = false, desc = "If you are encountering problems when cloning a local repository to\\/from a mapped network drive, it may be necessary to add `--no-hardlinks` for `git clone`. To achieve that, set this option to `true`. Do not forget to reset the option, once you have cloned successfully.") BooleanProp {
    NoHardLinksProperty() {
    }
}
