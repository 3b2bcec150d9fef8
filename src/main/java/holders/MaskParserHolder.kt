package holders

import masks.MaskParser

/** The one mask parser of the app. */
object MaskParserHolder {
    private val parser = MaskParser()

    fun get(): MaskParser = parser
}
