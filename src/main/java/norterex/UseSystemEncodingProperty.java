/*
 * Declares a boolean preference, false by default and needing no restart, for encoding commit
 * messages with the platform default instead of UTF-8.
 */
package norterex;

import com.miratra.core.prop.BooleanProp;
import com.miratra.core.prop.QPropDescB;

class UseSystemEncodingProperty extends @QPropDescB(key = "commit.message.useSystemEncoding", def = false, needsRestart = false, desc = "By default, commit messages are UTF-8 encoded. To use the default encoding for your platform instead, set to `true`.") BooleanProp {
    UseSystemEncodingProperty() {
    }
}
