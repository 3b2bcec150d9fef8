package com.yandex.messaging.chat

/** The addressee of a business chat: the first member who is not the profile the user speaks as. */
class BusinessAddresseeIdCalculator {
    fun calculate(memberIds: List<String>, currentProfileId: String): String? = memberIds.firstOrNull { it != currentProfileId }
}
