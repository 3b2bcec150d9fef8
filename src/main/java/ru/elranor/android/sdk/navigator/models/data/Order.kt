/*
 * Holds one fuel order's completed and paid sums, fuel, price, bill, banner, tips and feedback
 * settings as a Serializable value that Gson fills from JSON.
 */
package ru.elranor.android.sdk.navigator.models.data

import com.google.gson.annotations.SerializedName
import ru.elranor.android.sdk.navigator.models.response.BillResponse
import ru.elranor.android.sdk.navigator.models.response.TipsResponse
import java.io.Serializable
import java.util.Date

data class Order(
    val litreCompleted: Double? = null,
    val sumRefundCard: Double? = null,
    val sumPaidCardCompleted: Double? = null,
    val sumPaidCompleted: Double?,
    val sumPaidCard: Double? = null,
    val priceFuel: Double? = null,
    val fuel: Fuel? = null,
    val discountSumCompleted: Double? = null,
    val promoText: String? = null,
    val bill: BillResponse? = null,
    val banner: BannerItem? = null,
    val tips: TipsResponse? = null,
    val dateEnd: Date?,
    var isShowFeedback: Boolean?,
    @SerializedName("feedback") val feedbackSettings: StationFeedback.Settings
) : Serializable
