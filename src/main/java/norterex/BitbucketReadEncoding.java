/*
 * Declares the bitbucket.encoding.read property, the charset for reading Bitbucket REST responses,
 * default UTF-8.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;

class BitbucketReadEncoding extends com.miratra.core.prop.@QPropDescS(key = "bitbucket.encoding.read", def = "UTF-8", desc = "Encoding to be used for reading from Bitbucket REST API") StringProp {
}
