package links

import java.util.ArrayDeque
import java.util.Queue

/** Finds the links of a text that name their scheme (http, https), in the order they stand. */
class LinkParser {
    var buffer: IntArray = IntArray(0)

    val urls: Queue<String> = ArrayDeque()

    fun parse(text: String) {
        LINK.findAll(text).forEach { urls.add(it.value.trimEnd('.', ',', '!', '?', ')', ';', ':')) }
    }

    private companion object {
        val LINK = Regex("https?://[^\\s()<>]+", RegexOption.IGNORE_CASE)
    }
}
