/*
 * Data holders for split payments, all java.io.Serializable, so a whole response, including nested
 * lists and Date fields, can go through Java serialization. A DebtInfoResponse pairs one DebtInfo
 * summary with an optional list of DebtItem entries, each carrying its own Payment list and
 * DebtStatus. An Offer groups proposed payments with an optional Days choice.
 */
package ru.elranor.android.sdk.navigator.models.data

import java.io.Serializable
import java.util.Date

object Split {

    data class DebtInfoResponse(
        val split: DebtInfo,
        val items: List<DebtItem>?
    ): Serializable

    data class DebtInfo(
        val payCount: Int,
        val title: String,
        val subtitle: String,
        val paySum: Double?,
        val nextSum: String?,
        val totalSum: String?
    ): Serializable

    data class DebtItem(
        val id: String?,
        val pays: List<Payment>?,
        val debtSum: String?,
        val sumPaidCompleted: String?,
        val iconUrl: String?,
        val status: DebtStatus?
    ): Serializable

    data class PayOffError(
        val error: String?,
        val message: String?
    ): Serializable

    data class Offer(
        val pays: List<Payment>,
        val title: String?,
        val subtitle: String?,
        val days: Days?
    ): Serializable

    /**
     * Here sum is the only non-null amount, while date and type may be missing; debt and summary
     * amounts elsewhere are nullable strings, except paySum, which is a Double.
     */
    data class Payment(
        val id: String?,
        val date: Date?,
        val sum: String,
        val type: PaymentStatus?
    ): Serializable

    /**
     * selectedValue is a plain Int; nothing here checks that it matches the value of any entry in
     * items.
     */
    data class Days(
        val items: List<DayItem>,
        val selectedValue: Int
    ): Serializable

    data class DayItem(
        val text: String,
        val value: Int
    ): Serializable

    enum class SplitStatus {
        InProgress, Complete, Error
    }

    enum class PaymentStatus {
        Empty, Fail, Next, Success
    }

    enum class DebtStatus{
        Open, Closed
    }
}
