/*
 * Holds support contact values (a chat id, a feedback form URL and a phone), each fixed at
 * construction, with value-based equality, and implements Serializable.
 */
package ru.elranor.android.sdk.navigator.services.settings

import java.io.Serializable

class SupportSettings : Serializable {

    /**
     * These private vals have initializers and are never reassigned here, so every instance holds
     * the same three values.
     */
    private val chatId: String? = "<SUPPORT_CHAT_ID>"
    private val formUrl: String? = "https://support.example/feedback/form"
    private val phone: String? = "+70000000000"

    override fun toString(): String {
        return "SupportSettings(chatId=$chatId, formUrl=$formUrl, phone=$phone)"
    }

    fun getChatId() = chatId
    fun getFormUrl() = formUrl
    fun getPhone() = phone

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SupportSettings) return false
        if (chatId != other.chatId) return false
        if (formUrl != other.formUrl) return false
        if (phone != other.phone) return false
        return true
    }

    override fun hashCode(): Int {
        // Each null field contributes 0, and the factor 31 combines the same three fields that
        // equals compares, so equal objects hash equally.
        var result = chatId?.hashCode() ?: 0
        result = result * 31 + (formUrl?.hashCode() ?: 0)
        result = result * 31 + (phone?.hashCode() ?: 0)
        return result
    }
}
