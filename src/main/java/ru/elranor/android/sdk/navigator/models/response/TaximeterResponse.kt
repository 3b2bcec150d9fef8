/*
 * Holds a serializable account response with balances and an error string. It turns its optional
 * day and month limits into a labelled list.
 */
package ru.elranor.android.sdk.navigator.models.response

import ru.elranor.android.sdk.navigator.models.data.TaximeterAccount
import ru.elranor.android.sdk.navigator.models.data.TaximeterAccountInfo
import ru.yandex.mobile.gasstations.R
import java.io.Serializable

data class TaximeterResponse(
    val corporation: String?,
    val user: String?,
    val availableBalance: Double = 0.0,
    val account: TaximeterAccount?,
    val error: String?,
    val currencySymbol: String?,
    val isYaBankPro: Boolean?,
    private val availableSplitBalance: Double?
) : Serializable {

    /**
     * A missing split balance reads as zero.
     */
    val splitBalance: Double
        get() = availableSplitBalance ?: 0.0

    /**
     * Sets each present limit's type to its label resource, which changes the shared objects. It
     * then keeps, day before month, only entries whose limit is set, so with no account the list
     * is empty.
     */
    fun getAccounts() = arrayOf(
        account?.day?.apply { type = R.string.tanker_day_limit },
        account?.month?.apply { type = R.string.tanker_month_limit }
    )
        .asSequence()
        .filter { it?.limit != null }
        .filterNotNull()
        .toList()
}
