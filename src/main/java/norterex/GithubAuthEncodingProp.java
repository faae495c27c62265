/*
 * Defines the github.encoding.auth string property, defaulting to UTF-8, which GithubRestClient
 * reads as its authentication charset.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class GithubAuthEncodingProp extends @QPropDescS(key = "github.encoding.auth", def = "UTF-8", desc = "Encoding to be used for authenticating to GitHub REST API") StringProp {}
