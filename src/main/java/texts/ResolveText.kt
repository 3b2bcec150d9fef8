package texts

import android.content.Context
import android.content.res.Resources

/** A server's text, or the app's string when the text names one ("@string/name"). */
fun Resources.resolveText(context: Context, text: String?): CharSequence? {
    val name = text?.removePrefix("@string/")?.takeIf { it != text } ?: return text
    val id = getIdentifier(name, "string", context.packageName)
    return if (id != 0) getString(id) else text
}
