package utils

import android.content.Context

/** [text] itself, or the app's string that it names (a route app's title may be a string's name). */
fun localizedText(context: Context, text: String?): String? = text?.let { name ->
    context.resources.getIdentifier(name, "string", context.packageName)
        .takeIf { it != 0 }
        ?.let(context::getString)
        ?: name
}
