/*
 * JNA binding to native curl_version_info, which returns a raw Pointer to native data.
 */
package norterex;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

@SuppressWarnings( { "checkstyle:MethodName", "checkstyle:MethodParamName" } )
public interface CurlLibrary extends Library {

  Pointer curl_version_info( int version );

}
