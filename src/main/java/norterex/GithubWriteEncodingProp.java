/*
 * Write-side counterpart of the read encoding property, with its own key and the same UTF-8
 * default.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProp;

class GithubWriteEncodingProp extends @QPropDescS(key = "github.encoding.write", def = "UTF-8", desc = "Encoding to be used for writing to GitHub REST API") StringProp {}
