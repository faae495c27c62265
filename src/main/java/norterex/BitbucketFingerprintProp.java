/*
 * Declares a string setting holding the Bitbucket server's default HTTPS fingerprint, which can be
 * changed without a restart.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class BitbucketFingerprintProp extends @QPropDescS(
        key = "stash.https.fingerprint",
        needsRestart = false,
        desc = "The default fingerprint of your Atlassian Bitbucket server. Specifying this option prevents a fingerprint dialog showing up.")
        StringProp {
}
