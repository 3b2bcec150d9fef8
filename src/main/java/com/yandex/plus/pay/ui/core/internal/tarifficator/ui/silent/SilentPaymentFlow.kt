package com.yandex.plus.pay.ui.core.internal.tarifficator.ui.silent

import android.content.Context
import android.os.Parcelable
import com.yandex.plus.core.paytrace.PaymentTrace
import com.yandex.plus.core.paytrace.PlusPayOperation
import com.yandex.plus.pay.api.exception.PlusPayNetworkException
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.api.feature.payment.PlusPaymentFlowErrorReason
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase.PurchaseStatus
import com.yandex.plus.pay.ui.core.internal.tarifficator.FlowContextRepository
import com.yandex.plus.pay.internal.feature.payment.PaymentOption
import com.yandex.plus.pay.ui.core.internal.tarifficator.getVendor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.parcelize.Parcelize
import paymentevents.PaymentSessionEvent
import ru.yandex.mobile.gasstations.R
import silentpayment.SilentPaymentLoadingContent
import silentpayment.SilentPaymentSessionEvent
import tarifficator.PlusPayTarifficatorService

/** Pays the offer in the regular flow, when the silent payment cannot go on. */
internal fun interface FallbackHandler {
    suspend fun handle()
}

/** Starts the regular flow when the backend does not allow a silent payment. */
internal fun interface PaymentFlowStarter {
    suspend fun start()
}

/** Ends the flow (a screen's close; the flow's result is its purchase as it stands). */
internal fun interface FlowController {
    fun cancel()
}

/** Told whether the backend allows the offer's silent payment. */
internal fun interface SilentPaymentAvailability {
    fun update(available: Boolean)
}

/** A started silent payment: collecting [events] runs it. */
internal class SilentPaymentSessionEvents(val events: Flow<PaymentSessionEvent>)

/**
 * Pays a card offer silently with the card the flow was given, through the pay SDK's card payment; the flow's purchase
 * keeps the outcome. Any other purchase cannot be paid silently and goes to the regular flow.
 */
internal class SilentPaymentRepository(
    private val tarifficatorService: PlusPayTarifficatorService,
    private val flowContextRepository: FlowContextRepository,
) {
    fun createSession(purchase: TarifficatorPurchase): SilentPaymentSessionEvents {
        val cardId = purchase.paymentMethodId
        if (cardId == null || purchase.offer.getVendor() != PlusPayCompositeOffers.Offer.Vendor.NATIVE) {
            return SilentPaymentSessionEvents(flowOf(PaymentSessionEvent.Retry))
        }
        val context = flowContextRepository.context
        return SilentPaymentSessionEvents(flow {
            val session = tarifficatorService.startPayment(
                PaymentOption.Native(purchase.offer, PaymentOption.NativeParams(cardId)), context.analyticsParams, context.uuid, context.paymentTrace,
            )
            session.flow.collect { event ->
                when (event) {
                    SilentPaymentSessionEvent.Started -> emit(PaymentSessionEvent.Ignored)
                    is SilentPaymentSessionEvent.Completed -> {
                        flowContextRepository.updatePurchase(purchase.copy(status = PurchaseStatus.Success(event.invoiceId)))
                        emit(PaymentSessionEvent.Completed)
                        emit(PaymentSessionEvent.Closed)
                    }
                    is SilentPaymentSessionEvent.Failed -> {
                        val reason = if (event.error is PlusPayNetworkException) PlusPaymentFlowErrorReason.Connection else PlusPaymentFlowErrorReason.Unexpected
                        flowContextRepository.updatePurchase(purchase.copy(status = PurchaseStatus.Error(reason)))
                        emit(PaymentSessionEvent.Failed(event.error.message))
                        emit(PaymentSessionEvent.Closed)
                    }
                }
            }
        })
    }
}

/** What the silent payment screen shows of the purchase: the offer, its payments and its legal text. */
internal class SilentPaymentLoadingContentMapper(private val context: Context) {
    fun map(purchase: TarifficatorPurchase): SilentPaymentLoadingContent {
        val details = purchase.offerDetails
        return SilentPaymentLoadingContent(
            title = context.getString(R.string.pay_sdk_silent_payment_title),
            offerName = details?.tariffDetails?.title ?: purchase.offer.tariffOffer?.name,
            firstPayment = details?.paymentText?.firstPaymentText,
            nextPayment = details?.paymentText?.nextPaymentText,
            footer = details?.legalInfo?.let { legal -> legal.items.fold(legal.text) { text, item -> text.replace("{{${item.key}}}", item.text) } },
        )
    }
}

/** The end of a silent payment, kept in the flow's trace. */
@Parcelize
internal data class SilentPaymentFinished(val positionId: String?, val error: String?) : PlusPayOperation, Parcelable

internal fun PaymentTrace.finish() = report(SilentPaymentFinished(null, null))

internal fun PaymentTrace.finishWithError(offer: PlusPayCompositeOffers.Offer, message: String?) = report(SilentPaymentFinished(offer.positionId, message))
