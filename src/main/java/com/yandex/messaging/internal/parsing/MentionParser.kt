package com.yandex.messaging.internal.parsing

/** Finds the users a text mentions: "@" and the user's guid. */
object MentionParser {
    class Mention(val guid: String, val start: Int, val end: Int)

    private val MENTION = Regex("(?<![\\w@])@([\\w-]+)")

    fun parse(text: CharSequence): List<Mention> =
        MENTION.findAll(text).map { Mention(it.groupValues[1], it.range.first, it.range.last + 1) }.toList()
}
