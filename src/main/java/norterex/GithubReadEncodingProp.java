/*
 * String property whose key, UTF-8 default and description come from the annotation on its
 * supertype.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class GithubReadEncodingProp extends @QPropDescS(key = "github.encoding.read", def = "UTF-8", desc = "Encoding to be used for reading from GitHub REST API") StringProp {}
