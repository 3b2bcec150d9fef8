/*
 * Serializable checkout tips state: cup mode flag, tip amount, an optional refueller contact as
 * recipient, and the available tips.
 */
package ru.elranor.android.sdk.navigator.view.views.payment.checkout

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.models.data.Tips

internal data class CheckoutTipsState(
    val isCupMode: Boolean,
    val amount: Double,
    val recipient: Refueller.Contact?,
    val tipsList: List<Tips>
) : Serializable
