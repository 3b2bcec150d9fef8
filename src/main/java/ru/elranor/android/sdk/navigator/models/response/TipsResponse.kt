/*
 * Carries a serializable tips response with tip items, amount bounds, payment settings, display
 * rows and refueller settings, and derives from them whether tips can be offered.
 */
package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.data.converter.EnumFallback as DefaultEnumValue
import com.google.gson.annotations.JsonAdapter
import ru.elranor.android.sdk.navigator.data.converter.AdapterFactory
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.models.data.TankerPaymentSdkSettings
import ru.elranor.android.sdk.navigator.models.data.Tips
import java.io.Serializable

data class TipsResponse(
    val items: List<Tips>? = null,
    val custom: Boolean?,
    val min: Double?,
    val max: Double?,
    val paymentSdk: TankerPaymentSdkSettings?,
    val payment: Payment?,
    val rows: List<TipsResponse.Item>?,
    val disableChangePayment: Boolean?,
    val tipsSettings: Settings
) : Serializable {

    val isAvailable: Boolean
        get() = if (paymentSdk != null) {
            // True only when there is at least one tip item and refuellers are not explicitly
            // disabled; a null refullerDisable counts as enabled.
            items.isNullOrEmpty().not() && tipsSettings.refullerDisable != true
        } else false

    data class Item(
        val title: String,
        val description: String?,
        val value: String?,
        val url: String?,
        val type: ItemType
    ) : Serializable

    data class Settings(
        val refullers: List<Refueller.Contact>?,
        val cupMode: Boolean?,
        val refullerDisable: Boolean?
    ) : Serializable

    /**
     * Gson builds this enum's adapter through AdapterFactory, and Default carries the EnumFallback
     * annotation that the factory can read.
     */
    @JsonAdapter(AdapterFactory::class)
    enum class ItemType {
        Plus,
        @DefaultEnumValue Default
    }
}
