/*
 * Decides whether to show a bottom sheet proposing SBP for a fee notice and, if so, shows it. A
 * hash of the notice's content, kept in the storage's preferences, suppresses repeat showings of
 * the same notice unless the user clicked the hint or the storage asks to always show it. The
 * sheet hosts a BankCommissionView and a bank-named button wired to BankClickListener. It reports
 * a DISMISS close when it hides and sends a shown event before it appears.
 */
package com.yandex.bank.feature.transfer.internal.screens.replenish.domain

import android.app.Activity
import android.content.Context
import com.yandex.bank.core.analytics.AppAnalyticsReporter.TransferFeeNotificationBottomSheetShownMomentShown
import com.yandex.bank.feature.transfer.api.ProposeSbpBottomSheetReason
import com.yandex.bank.feature.transfer.api.SbpProposalResult
import com.yandex.bank.feature.transfer.api.TransferSelectedBankEntity
import com.yandex.bank.feature.transfer.internal.screens.replenish.BankCommissionView
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.bottomsheet.BottomSheetDialogView
import feenotice.FeeNoticeEntity
import keyboard.dismissKeyboard
import sbpnotice.BankClickListener
import sbpnotice.NoticeAnalytics
import storage.NoticeStorage

internal class PaymentMethodInteractor(
    private val context: Context,
    private val noticeStore: NoticeStorage,
    private val activity: Activity,
    private val noticeAnalytics: NoticeAnalytics
) {

    fun proposeSbpPaymentMethod(
        feeNoticeEntity: FeeNoticeEntity,
        reason: ProposeSbpBottomSheetReason,
        onBankSelected: (TransferSelectedBankEntity) -> Unit
    ): SbpProposalResult {
        // A notice with the same content is shown only once, unless the storage asks to always show it
        var alreadyShownNotice = false
        if (!noticeStore.alwaysShowNotice) {
            // Any change to the description, title, options, bank text or bank id gives a
            // different key, so an edited notice is shown again.
            val noticeKey = listOf(
                feeNoticeEntity.description,
                feeNoticeEntity.title,
                feeNoticeEntity.options,
                feeNoticeEntity.bank.text,
                feeNoticeEntity.bank.id
            ).hashCode()
            alreadyShownNotice =
                noticeStore.preferences.getInt("last_shown_notice_id", -1) == noticeKey
            // The key is saved only the first time a notice is seen. With alwaysShowNotice set,
            // nothing is read or saved and the sheet always shows.
            if (!alreadyShownNotice) {
                noticeStore.preferences.edit().putInt("last_shown_notice_id", noticeKey).apply()
            }
        }
        // For example, a second TOPUP_OPENED call for the same notice returns
        // BOTTOM_SHEET_NOT_SHOWN, while a HINT_CLICKED call still shows it.
        if (alreadyShownNotice && reason != ProposeSbpBottomSheetReason.HINT_CLICKED) {
            return SbpProposalResult.BOTTOM_SHEET_NOT_SHOWN
        }
        activity.dismissKeyboard()
        val bottomSheetDialogView = BottomSheetDialogView(context)
        val clickListener = BankClickListener(bottomSheetDialogView, this, feeNoticeEntity, onBankSelected)

        bottomSheetDialogView.binding.button.setOnClickListener(clickListener)

        bottomSheetDialogView.setState(
            BottomSheetDialogView.State(
                contentState = BottomSheetDialogView.State.Content {
                    // The content view is built inside the lambda from the dialog's own context.
                    BankCommissionView(bottomSheetDialogView.context).apply {
                        render(BankCommissionView.BankCommissionState(feeNoticeEntity))
                    }
                },
                primaryButtonParams = BankButtonView.Params.Default(
                    title = feeNoticeEntity.bank.text
                )
            )
        )
        // Fires on every hide and reports the close with status DISMISS.
        bottomSheetDialogView.setOnVisibilityChanged(
            onVisibilityChanged = {
                if (!it) {
                    noticeAnalytics.reportBottomSheetClosed(
                        ProposeSbpBottomSheetClosedStatus.DISMISS,
                        feeNoticeEntity
                    )
                }
            }
        )
        // The when is exhaustive over the three reasons, so a new reason needs a mapping here.
        val momentShown = when (reason) {
            ProposeSbpBottomSheetReason.HINT_CLICKED ->
                TransferFeeNotificationBottomSheetShownMomentShown.HINT_CLICKED
            ProposeSbpBottomSheetReason.TOPUP_OPENED ->
                TransferFeeNotificationBottomSheetShownMomentShown.IMMEDIATELY
            ProposeSbpBottomSheetReason.CARD_CHOSEN ->
                TransferFeeNotificationBottomSheetShownMomentShown.CHOSEN_CARD
        }

        val bankName = noticeAnalytics.bankInfo(feeNoticeEntity)?.bankName
        val bankId = noticeAnalytics.bankInfo(feeNoticeEntity)?.bankId
        // Bank keys are added only when known, so the event may carry moment_shown alone.
        val params = LinkedHashMap<String, Any>(3)
        params["moment_shown"] = momentShown.originalValue
        if (bankName != null) {
            params["bank_name"] = bankName
        }
        if (bankId != null) {
            params["bank_id"] = bankId
        }
        noticeAnalytics.reporter.eventReporter.reportEvent(
            "transfer.fee_notification_bottom_sheet.shown",
            params
        )

        // The shown event has already been reported by the time show is called.
        bottomSheetDialogView.show(activity, null)
        return SbpProposalResult.BOTTOM_SHEET_SHOWN
    }
}
