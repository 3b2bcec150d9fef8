package spans

import android.net.Uri

/** Makes the spans of a formatted text: a link's, a mentioned user's. */
interface SpanCreator {
    fun createUrlSpan(uri: Uri): Any

    fun createGuidSpan(guid: String): Any

    fun createSpan(uri: Uri): Any = createUrlSpan(uri)

    fun createSpan(guid: String): Any = createGuidSpan(guid)
}
