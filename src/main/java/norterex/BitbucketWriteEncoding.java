/*
 * Declares the bitbucket.encoding.write property, the charset for request bodies sent to
 * Bitbucket, default UTF-8.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;

class BitbucketWriteEncoding extends com.miratra.core.prop.@QPropDescS(key = "bitbucket.encoding.write", def = "UTF-8", desc = "Encoding to be used for writing to Bitbucket REST API") StringProp {
}
