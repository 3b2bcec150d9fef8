/*
 * Holds the checkout state that Gson maps from JSON: the offer, payment, fees, tips, buttons and
 * hints, with nested value types for Plus amounts, loyalty, tips and the lock button. Nearly every
 * field is nullable, and every type here is Serializable.
 */
package ru.elranor.android.sdk.navigator.models.data

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as FallbackValue
import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory

/**
 * Two properties take their JSON keys from SerializedName rather than their own names: loyalty
 * reads loyalButton, and voiceHints reads voiceNotificationModel.
 */
data class PaymentCheckout(
    val offer: Offer?,
    val payment: Payment?,
    val refullerDisable: Boolean?,
    val plus: Plus?,
    val refullers: List<Refueller.Contact>?,
    val serviceFee: ServiceFee?,
    val tips: TipsSettings?,
    val lockButton: LockButton?,
    val cupMode: Boolean?,
    val helpNearby: HelpNearby?,
    @field:SerializedName("loyalButton")
    val loyalty: Loyalty?,
    @field:SerializedName("voiceNotificationModel")
    val voiceHints: VoiceHints?
) : Serializable {

    /**
     * Balance and cashback are non-nullable Double amounts, while their titles are optional.
     */
    data class Plus(
        val balance: Double,
        val cashback: Double,
        val balanceTitle: String?,
        val cashbackTitle: String?
    ) : Serializable

    data class Loyalty(
        val text: String?,
        val subTitle: String?,
        val icon: String?,
        val bonusCardType: String?
    ) : Serializable

    /**
     * Nothing here checks that min is at most max or that items is non-empty.
     */
    data class TipsSettings(
        val items: List<Tips>?,
        val custom: Boolean?,
        val min: Double?,
        val max: Double?
    ) : Serializable

    data class LockButton(
        val label: String?,
        val actionType: LockButtonActionType
    ) : Serializable

    /**
     * Gson decodes this enum with the adapter that AdapterFactory supplies, not with its own
     * default enum handling.
     */
    @JsonAdapter(AdapterFactory::class)
    enum class LockButtonActionType {
        SplitEnable,
        ChangePaymentMethod,
        @FallbackValue
        Default,
    }
}
