/*
 * Form-encodes a string as UTF-8, with spaces becoming "+".
 */
package urlencoding

import java.net.URLEncoder

object UrlEncoder {
    @JvmStatic
    fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")
}
