/*
 * Turns one TransactionEntity into the TransactionInfoState shown on the detail screen. map builds
 * it in one pass: a date text relative to the current day, an icon with a per-type fallback, info
 * rows that join the entity's own fields with fixed detail rows, merchant and description tags,
 * and a title resource chosen by type. Transfers get no detail rows, and any detail row with an
 * empty value is dropped. Several exhaustive when blocks over TransactionEntity.Type must all
 * change together when a type is added.
 */
package com.yandex.bank.feature.transactions.impl.ui.screens.transaction

import android.content.Context
import com.yandex.bank.core.common.domain.entities.resolveThemedImage
import com.yandex.bank.feature.transactions.api.entities.TransactionEntity
import com.yandex.bank.feature.transactions.impl.domain.states.TransactionState
import com.yandex.bank.feature.transactions.impl.ui.screens.list.viewitem.toCommentViewState
import com.yandex.bank.feature.transactions.impl.ui.screens.transaction.view.CommentView
import gl.ImageTint
import ir.MoneyMapper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import qs.InfoItem
import qs.InfoTag
import ru.yandex.mobile.gasstations.R
import ws.TransactionInfoState
import com.yandex.bank.feature.savings.internal.screens.dashboard.ImageModel
import com.yandex.bank.feature.savings.internal.screens.dashboard.PlaceholderModel

/**
 * textProvider supplies the row labels, and context supplies the today and yesterday strings used
 * for dates.
 */
internal class TransactionInfoViewStateMapper(
    private val textProvider: TextProvider,
    private val context: Context,
) {
    fun map(transaction: TransactionEntity): TransactionInfoState {
        val dateFormat = transaction.formattedDate()
        // The themed image URL is used with the per-type icon as its placeholder. When the entity
        // has no image, or resolving it gives null, the per-type icon resource is used directly.
        val icon = transaction.image?.resolveThemedImage {
            ImageModel.Url(
                url = it,
                imageTint = ImageTint.Primary,
                mainPlaceholder = PlaceholderModel.Resource(
                    res = transaction.type.icon,
                ),
            )
        } ?: ImageModel.Resource(
            res = transaction.type.icon,
        )

        // The entity's own fields become rows as they are, with no filtering of blank values. A
        // missing icon leaves the row without an avatar.
        val additionalFields = transaction.additionalFields.map { field ->
            InfoItem(
                title = field.label,
                details = field.value,
                avatarModel = field.icon?.resolveThemedImage {
                    ImageModel.Url(
                        url = it,
                        imageTint = ImageTint.Secondary,
                    )
                },
            )
        }

        // Transfers show no payment details.
        val additionalFieldsWithDetails = if (transaction.type.isCard2Card()) {
            emptyList()
        } else {
            // Only the first row's label depends on the type. Top-ups and cash withdrawals have
            // their own method labels, and every other non-transfer type uses the payment method
            // label. The transfer types listed here are never reached because of the branch above.
            val title = when (transaction.type) {
                TransactionEntity.Type.TOPUP -> {
                    textProvider.resources.getString(
                        R.string.bank_sdk_dashboard_topup_method_title,
                    )
                }
                TransactionEntity.Type.CASH_WITHDRAWAL -> {
                    textProvider.resources.getString(
                        R.string.bank_sdk_dashboard_transaction_cash_withdrawal_method_title,
                    )
                }
                TransactionEntity.Type.TRANSFER_OUT,
                TransactionEntity.Type.TRANSFER_IN,
                TransactionEntity.Type.PURCHASE,
                TransactionEntity.Type.REFUND,
                -> {
                    textProvider.resources.getString(
                        R.string.bank_sdk_dashboard_transaction_payment_method_title,
                    )
                }
            }
            // The rows keep this order: method, status, MCC category, MCC code.
            listOf(
                title to transaction.paymentMethod,
                textProvider.resources.getString(R.string.bank_sdk_dashboard_transaction_status_title) to
                    transaction.status,
                textProvider.resources.getString(R.string.bank_sdk_dashboard_mcc_category_title) to
                    transaction.mccCategory,
                textProvider.resources.getString(R.string.bank_sdk_dashboard_mcc_code_title) to
                    transaction.mccCode,
            )
        }
        // Pairs whose detail is null or blank are dropped. For example, a purchase with a set
        // paymentMethod, status "Done", a blank mccCategory and a null mccCode yields only the
        // method and status rows.
        val additionalFieldsWithDetailsViews = additionalFieldsWithDetails
            .mapNotNull { (title, detail) ->
                detail?.takeIf { it.isNotBlank() }?.let { title to it }
            }.map { (title, details) ->
                InfoItem(
                    title = title,
                    details = details,
                    avatarModel = null,
                )
            }

        // The entity's own rows come first, followed by the fixed detail rows.
        val totalAdditionalFields = additionalFields + additionalFieldsWithDetailsViews

        // isLoaded = true is what tells a mapped state apart from the view model's default one.
        return TransactionInfoState(
            isLoaded = true,
            date = dateFormat,
            image = icon,
            id = transaction.id,
            value = transaction.amount?.formatted,
            originalValue = transaction.originalAmount?.formatted,
            cashback = transaction.cashback?.formatted,
            errorText = transaction.error?.text,
            paymentState = transaction.state.toTransactionState(),
            status = transaction.status,
            tags = transaction.toTags(),
            additionalFields = totalAdditionalFields,
            transactionType = transaction.type,
            title = when (transaction.type) {
                // Both transfer directions share one title, and purchases and refunds share
                // another.
                TransactionEntity.Type.TRANSFER_IN,
                TransactionEntity.Type.TRANSFER_OUT,
                -> {
                    R.string.bank_sdk_dashboard_transferOut_title
                }
                TransactionEntity.Type.PURCHASE,
                TransactionEntity.Type.REFUND,
                -> {
                    R.string.bank_sdk_dashboard_purchase_title
                }
                TransactionEntity.Type.TOPUP -> {
                    R.string.bank_sdk_dashboard_transferIn_title
                }
                TransactionEntity.Type.CASH_WITHDRAWAL -> {
                    R.string.bank_sdk_dashboard_cash_withdrawal_title
                }
            },
            commentViewState = transaction.comment?.toCommentViewState(
                commentType = CommentView.State.CommentType.FULL,
            ),
        )
    }

    /**
     * Only FAILED and HOLD change name, to ERROR and PROCESSING. The when is exhaustive, so a new
     * state stops compilation here until it is mapped.
     */
    private fun TransactionEntity.State.toTransactionState(): TransactionState {
        return when (this) {
            TransactionEntity.State.SUCCESS -> TransactionState.SUCCESS
            TransactionEntity.State.FAILED -> TransactionState.ERROR
            TransactionEntity.State.NORMAL -> TransactionState.NORMAL
            TransactionEntity.State.CANCEL -> TransactionState.CANCEL
            TransactionEntity.State.HOLD -> TransactionState.PROCESSING
        }
    }

    /**
     * date is read as epoch milliseconds. Today and yesterday use a pattern built by
     * MoneyMapper.toPattern from a localized string. Older dates use a fixed pattern that includes
     * the year only when it differs from the current one, so a date from an earlier year is
     * formatted with "d MMMM yyyy, HH:mm". Any exception during formatting, such as one from a
     * malformed pattern, gives an empty string.
     */
    private fun TransactionEntity.formattedDate(): String {
        val locale = Locale.getDefault()

        return try {
            val now = Calendar.getInstance()
            val dateCalendar = Calendar.getInstance().apply {
                timeInMillis = date
            }

            when {
                MoneyMapper.isToday(dateCalendar, now) -> {
                    SimpleDateFormat(
                        MoneyMapper.toPattern(context.getString(R.string.bank_sdk_dashboard_today)),
                        locale,
                    ).format(date)
                }
                MoneyMapper.isYesterday(dateCalendar, now) -> {
                    SimpleDateFormat(
                        MoneyMapper.toPattern(context.getString(R.string.bank_sdk_dashboard_yesterday)),
                        locale,
                    ).format(date)
                }
                else -> {
                    val isSameYear = MoneyMapper.isSameYear(dateCalendar, now)
                    val pattern = if (isSameYear) {
                        "d MMMM"
                    } else {
                        "d MMMM yyyy"
                    } + ", HH:mm"

                    SimpleDateFormat(
                        pattern,
                        locale,
                    ).format(date)
                }
            }
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Produces zero to two tags, with merchant as Title before description as Subtitle, and skips
     * any value that is null or blank.
     */
    private fun TransactionEntity.toTags() = listOfNotNull(
        merchant.takeIf { !it.isNullOrBlank() }?.let(InfoTag::Title),
        description.takeIf { !it.isNullOrBlank() }?.let(InfoTag::Subtitle),
    )

    /**
     * True only for TRANSFER_OUT and TRANSFER_IN; map uses it to leave out the fixed detail rows.
     */
    private fun TransactionEntity.Type.isCard2Card(): Boolean = when (this) {
        TransactionEntity.Type.TRANSFER_OUT,
        TransactionEntity.Type.TRANSFER_IN,
        -> true
        TransactionEntity.Type.TOPUP,
        TransactionEntity.Type.PURCHASE,
        TransactionEntity.Type.REFUND,
        TransactionEntity.Type.CASH_WITHDRAWAL,
        -> false
    }
}
