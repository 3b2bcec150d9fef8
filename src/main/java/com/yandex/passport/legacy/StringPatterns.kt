package com.yandex.passport.legacy

import java.util.regex.Pattern

object StringPatterns {
    /** What a typed login may not hold: the white space around and inside it. */
    @JvmField
    val strip: Pattern = Pattern.compile("\\s+")
}
