package com.yandex.messaging.internal.entities

import com.squareup.moshi.Json
import com.yandex.messaging.internal.entities.message.ReactionInfo

/** A message's reactions: each type with its count, the type the reader chose (0 for none), and their version. */
class MessageReactions {
    @Json(name = "Version") var version: Long = 0
    @Json(name = "Reactions") var reactions: Array<ReactionInfo> = emptyArray()
    @Json(name = "Chosen") var chosen: Int = 0

    companion object {
        @JvmStatic
        fun create(vararg reactions: ReactionInfo) = MessageReactions().also { it.reactions = arrayOf(*reactions) }
    }
}

/** A reaction as the menu shows it: its count, and whether the reader chose it. */
data class FullReactionInfo(val type: Int, val count: Int, val isChecked: Boolean)
