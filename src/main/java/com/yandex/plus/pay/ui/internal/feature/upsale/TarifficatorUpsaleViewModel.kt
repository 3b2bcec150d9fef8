/*
 * Turns an upsale suggestion into a fixed screen state, reports open, shown and close analytics,
 * and passes the user's choice to the success coordinator. The state is built once from the upsale
 * template and details and exposed only as a read-only StateFlow. Init sends the analytics events
 * and logs every field of the state through formatForLog. Accept hands the payment trace to the
 * coordinator, while reject passes nothing.
 */
package com.yandex.plus.pay.ui.internal.feature.upsale

import androidx.lifecycle.viewModelScope
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success.TarifficatorSuccessCoordinator
import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.core.internal.utils.toTemplateString
import com.yandex.plus.pay.ui.internal.common.PayUIScreenLogTag
import format.formatForLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import com.yandex.plus.core.analytics.logging.Logger
import com.yandex.plus.core.paytrace.PaymentTrace
import analytics.TarifficatorUpsaleAnalytics
import reporting.UpsaleAnalytics
import base.BaseViewModel

/**
 * The trace is used only when accepting; the upsale state supplies the text, the images and the
 * session id.
 */
internal class TarifficatorUpsaleViewModel(
    private val trace: PaymentTrace,
    private val coordinator: TarifficatorSuccessCoordinator,
    private val analytics: UpsaleAnalytics,
    private val tarifficatorUpsaleAnalytics: TarifficatorUpsaleAnalytics,
    private val logger: Logger,
    private val upsaleState: TarifficatorSuccessState.UpsaleSuggestion
) : BaseViewModel() {

    /**
     * No reference to the mutable flow is kept, so the state built here cannot be changed by this
     * class or by its readers.
     */
    val uiState = MutableStateFlow(
        with(upsaleState.upsale.template) {
            // Only the light variant of the heading image is used. The legal text is null when the
            // upsale has no details or the details have no legal info.
            TarifficatorUpsaleScreenState(
                title = title,
                subtitle = subtitle,
                offerText = offerText,
                additionalOfferText = additionalOfferText,
                rejectButtonText = rejectButtonText,
                acceptButtonText = acceptButtonText,
                benefits = benefits,
                headingImageUrl = headingImage.light,
                legalText = upsaleState.upsale.details?.legalInfo?.toTemplateString()
            )
        }
    ).asStateFlow()

    init {
        // The session id is passed here and to onShown and onClose, so all three events
        // can be matched.
        analytics.onOpen(
            params = upsaleState.paymentParams,
            paymentTraceId = upsaleState.paymentParams.sessionId,
            successParams = upsaleState.paymentType,
            upsaleDetails = upsaleState.upsale
        )
        tarifficatorUpsaleAnalytics.onShown(upsaleState.paymentParams.sessionId)

        // The benefits are formatted one by one into a list. The legal text logs as null when it
        // is absent.
        uiState.collectInScope(viewModelScope) { state ->
            logger.log(
                tag = PayUIScreenLogTag.UPSALE_SCREEN,
                message = "Upsale screen: title=${formatForLog(state.title)}, subtitle=${formatForLog(state.subtitle)}, " +
                    "imageUrl=${formatForLog(state.headingImageUrl)}, offerText=${formatForLog(state.offerText)}, " +
                    "additionalOfferText=${formatForLog(state.additionalOfferText)}, " +
                    "benefits=${state.benefits.map { formatForLog(it) }}, " +
                    "acceptButtonText=${formatForLog(state.acceptButtonText)}, " +
                    "rejectButtonText=${formatForLog(state.rejectButtonText)}, " +
                    "legalText=${formatForLog(state.legalText?.text)}"
            )
        }
    }

    override fun onCleared() {
        // This closes the shown event under the same session id when the ViewModel is cleared.
        tarifficatorUpsaleAnalytics.onClose(upsaleState.paymentParams.sessionId)
    }

    /** Accepting pays the upsale's offer; rejecting goes on to the next step. */
    fun processAccept() = coordinator.acceptUpsale(trace)

    /**
     * Unlike accept, reject passes no payment trace to the coordinator.
     */
    fun processReject() = coordinator.rejectUpsale()
}
