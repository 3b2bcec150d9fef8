/*
 * Tests single bits of a cached chat's flags value: each check masks one bit and is true whenever
 * that bit is set, whatever the other bits hold.
 */
package com.yandex.messaging.internal.entities

/** The bits of a cached chat's flags column. */
object ChatFlags {
    /**
     * Six distinct bits that combine freely; for example, flags 6 read as both channel and
     * blacklisted.
     */
    private const val GROUP = 1L
    private const val CHANNEL = 1L shl 1
    private const val BLACKLISTED = 1L shl 2
    private const val START_CHAT_DISABLED = 1L shl 3
    private const val GROUP_CHAT_DISABLED = 1L shl 4
    private const val HAS_REASON = 1L shl 5

    fun isGroup(flags: Long) = flags and GROUP != 0L

    fun isChannel(flags: Long) = flags and CHANNEL != 0L

    fun isBlacklisted(flags: Long) = flags and BLACKLISTED != 0L

    fun isStartChatDisabled(flags: Long) = flags and START_CHAT_DISABLED != 0L

    fun isGroupChatDisabled(flags: Long) = flags and GROUP_CHAT_DISABLED != 0L

    fun hasReason(flags: Long) = flags and HAS_REASON != 0L
}
