/*
 * Holds a payments reply as serializable data: lists of payment options and actions, a single
 * payment, and optional nested sections, including a token group that pairs token payments with a
 * button for adding a token.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.ActionItem
import ru.elranor.android.sdk.navigator.models.data.Badge
import ru.elranor.android.sdk.navigator.models.data.HelpNearby
import ru.elranor.android.sdk.navigator.models.data.Payment
import ru.elranor.android.sdk.navigator.models.data.PaymentCheckout
import ru.elranor.android.sdk.navigator.models.data.PlusResponse
import ru.elranor.android.sdk.navigator.models.data.YandexBank

data class PaymentsResponse(
    var credits: List<Payment>? = null,
    var corporations: List<Payment>? = null,
    var actions: List<ActionItem>? = null,
    var favorites: List<Payment>? = null,
    val payment: Payment? = null,
    val plus: PlusResponse?,
    val tips: PaymentCheckout.TipsSettings?,
    val yandexBank: YandexBank?,
    val helpNearby: HelpNearby?,
    val sbpTokens: SbpTokens?
) : Serializable {

    /**
     * The nested types also implement Serializable, because Java serialization of the outer object
     * fails on any non-null field whose type does not.
     */
    data class SbpTokens(
        val tokens: List<Payment>?,
        val addTokenButton: Action?
    ) : Serializable {

        data class Action(
            val id: String,
            val title: String,
            val redirectUrl: String,
            val badge: Badge?
        ) : Serializable
    }

}
