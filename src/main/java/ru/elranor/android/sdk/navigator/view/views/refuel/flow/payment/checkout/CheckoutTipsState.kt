/*
 * Holds the tips step's mode flag, amount, optional recipient contact and available tips as a
 * Serializable data class with value equality.
 */
package ru.elranor.android.sdk.navigator.view.views.refuel.flow.payment.checkout

import java.io.Serializable
import ru.elranor.android.sdk.navigator.models.data.Refueller
import ru.elranor.android.sdk.navigator.models.data.Tips

data class CheckoutTipsState(
        val isCupMode: Boolean,
        val amount: Double,
        val recipient: Refueller.Contact?,
        val tipsList: List<Tips>
) : Serializable
