/*
 * Groups the Serializable business-account models: account info with stories, payment method and
 * an optional limit, plus a user list with per-user day and month limits. LimitType is
 * deserialised through AdapterFactory, and Sum carries the fallback annotation.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue

object BusinessAccount {

    data class Info(
        val story: List<PlusStory>,
        val paymentMethod: Payment?,
        val name: String?,
        val email: String?,
        val userCount: Int,
        val companyLandingUrl: String?,
        val limit: Limit?
    ): Serializable

    data class Limit(
        val month: Double?,
        val day: Double?,
        @SerializedName("kind") val type: LimitType?
    ): Serializable {

        // Falls back to Sum when the kind is not set
        val limitType: LimitType
            get() = type ?: LimitType.Sum
    }

    @JsonAdapter(AdapterFactory::class)
    enum class LimitType {
        @DefaultEnumValue
        Sum,

        Litre;
    }

    data class UserResponse(
        val selfId: String?,
        val users: List<User>?
    ):Serializable


    data class User(
        val id: String,
        val name: String?,
        val dayLimit: Double?,
        val monthLimit: Double?
    ): Serializable
}
