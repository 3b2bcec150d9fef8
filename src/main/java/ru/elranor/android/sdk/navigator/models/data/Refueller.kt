/*
 * Holds serializable data classes for a refueller account, its transactions, menu entries,
 * settings and contacts, nested in one object that only groups them. Most fields are nullable, so
 * callers must handle absent values.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultValue
import java.io.Serializable
import java.util.Date
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import com.google.gson.annotations.SerializedName as SerialName

object Refueller {

    data class Account(
        val balance: Double?,
        val story: List<PlusStory>?,
        val phone: String?,
        val enable: Boolean?,
        val landings: List<Group>?,
        val acceptedOffer: Boolean?,
        val balanceAgent: Double?,
        val balanceSpendable: Double?,
        val invalidBankProps: Boolean?
    ) : Serializable

    data class Transaction(
        val id: String?,
        val description: String?,
        val amount: Double?,
        val date: Date?,
        val commission: Double?
    ) : Serializable

    data class TransactionList(
        val next: Boolean,
        val items: List<Transaction>?
    ) : Serializable

    data class Group(
        val landings: List<Landing>
    ) : Serializable

    /**
     * Items holds further Landing entries, so entries can nest into a tree under each Group.
     */
    data class Landing(
        val typeId: Type,
        val title: String?,
        val url: String?,
        val subtitle: String?,
        val chatId: String?,
        val items: List<Landing>?,
        val deeplink: String?,
        val description: String?,
        val invalidBankProps: Boolean?
    ) : Serializable {

        @Suppress("unused")
        @JsonAdapter(AdapterFactory::class)
        enum class Type {
            @SerialName("register")
            Register,

            @SerialName("chat")
            Chat,

            @SerialName("landing")
            Landing,

            @SerialName("landings")
            Landings,

            @SerialName("support")
            Support,

            @SerialName("logout")
            Logout,

            @SerialName("balance")
            Balance,

            // Fallback for values not listed above
            @DefaultValue
            Unknown
        }
    }

    /**
     * Both flags default to false when a Kotlin caller omits them, yet remain nullable.
     */
    data class Settings(
        val enable: Boolean? = false,
        val acceptedOffer: Boolean? = false
    ) : Serializable

    data class Contacts(
        val refuellers: List<Contact>
    ) : Serializable

    data class Contact(
        val id: String,
        val phone: String,
        val name: String? = null,
        val avatarUrl: String? = null,
        val fullName: String? = null
    ) : Serializable {
        /**
         * Returns name when it is non-null, otherwise phone; for name null and phone "123" it
         * yields "123", while an empty name is returned as is.
         */
        fun format(): String = name ?: phone
    }
}
