/*
 * Starts a payment for a tarifficator purchase by storing the purchase in the flow context and
 * choosing a payment session from the offer's vendor. Google Play offers get an in-app silent
 * session. Native offers get a silent session when a payment method id is known and a plain native
 * session otherwise. The chosen session is wrapped twice: an inner proxy writes each error or
 * success outcome back to the flow context as the purchase status, and an outer analytics proxy
 * receives the context and the purchase.
 */
package com.yandex.plus.pay.ui.core.internal.tarifficator.domain.payment

import com.yandex.plus.pay.PlusPay
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.payment.TarifficatorPaymentSessionImpl
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase
import com.yandex.plus.pay.ui.core.internal.tarifficator.data.common.TarifficatorPurchase.PurchaseStatus
import flowcontext.FlowContextRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.onEach
import paymentsession.PaymentSession
import paymentsession.PaymentSessionEvent
import com.yandex.plus.pay.internal.PlusPayInternal
import silentpayment.SilentPaymentMethod
import startpayment.StartPaymentInteractor
import unnamed.PayUIEvgenAnalytics

internal class StartPaymentInteractorImpl(
    private val plusPay: PlusPay,
    private val plusPayInternal: PlusPayInternal,
    private val flowContextRepository: FlowContextRepository,
    private val evgenAnalytics: PayUIEvgenAnalytics,
) : StartPaymentInteractor {

    override fun start(purchase: TarifficatorPurchase): PaymentSession {
        // This is read before the purchase is stored, so session setup and the analytics proxy
        // below use this earlier snapshot, not the updated copy.
        val context = flowContextRepository.context
        flowContextRepository.updateContext(context.copy(purchase = purchase))
        val vendor = purchase.offer.resolveVendor()!!
        // The when covers every vendor, so a new vendor value must be handled here before this
        // compiles.
        val paymentSession = when (vendor) {
            PlusPayCompositeOffers.Offer.Vendor.GOOGLE_PLAY -> {
                TarifficatorPaymentSessionImpl(
                    paymentType = PlusPayPaymentType.InApp,
                    paymentParams = TarifficatorPaymentParams(purchase.offer, context.paymentParams),
                    paymentSession = plusPay.silentSessionFactory.create(
                        silentPaymentMethod = SilentPaymentMethod.GooglePlay(purchase.offer),
                        context = context.paymentContext,
                        paymentParams = context.paymentParams,
                        flowParams = context.flowParams,
                    ),
                )
            }
            PlusPayCompositeOffers.Offer.Vendor.NATIVE -> {
                val paymentMethodId = purchase.paymentMethodId
                // With a known method id the purchase runs silently through that method; without
                // one the internal native session factory is used and the payment type carries a
                // null id.
                if (paymentMethodId != null) {
                    TarifficatorPaymentSessionImpl(
                        paymentType = PlusPayPaymentType.Native(paymentMethodId),
                        paymentParams = TarifficatorPaymentParams(purchase.offer, context.paymentParams),
                        paymentSession = plusPay.silentSessionFactory.create(
                            silentPaymentMethod = SilentPaymentMethod.Native(purchase.offer, paymentMethodId),
                            context = context.paymentContext,
                            paymentParams = context.paymentParams,
                            flowParams = context.flowParams,
                        )
                    )
                } else {
                    TarifficatorPaymentSessionImpl(
                        paymentType = PlusPayPaymentType.Native(null),
                        paymentParams = TarifficatorPaymentParams(purchase.offer, context.paymentParams),
                        paymentSession = plusPayInternal.nativeSessionFactory.create(
                            offer = purchase.offer,
                            context = context.paymentContext,
                            paymentParams = context.paymentParams,
                            flowParams = context.flowParams,
                        ),
                    )
                }
            }
            // These vendors cannot be paid through this interactor; error throws an
            // IllegalStateException that names the vendor.
            PlusPayCompositeOffers.Offer.Vendor.MOBILE_OPERATOR,
            PlusPayCompositeOffers.Offer.Vendor.UNKNOWN -> error("Unexpected vendor for payment: $vendor")
        }

        // The history proxy sits inside the analytics proxy; its status writes happen only when
        // something collects the returned events.
        return AnalyticsPaymentSessionProxy(
            delegate = PurchaseHistoryPaymentSessionProxy(paymentSession, purchase, flowContextRepository),
            configuration = context,
            purchase = purchase,
            evgenAnalytics = evgenAnalytics,
        )
    }

    /**
     * Passes the session's events through unchanged while mirroring terminal outcomes into the
     * flow context as the purchase status.
     */
    private class PurchaseHistoryPaymentSessionProxy(
        paymentSession: PaymentSession,
        val purchase: TarifficatorPurchase,
        val flowContextRepository: FlowContextRepository,
    ) : PaymentSession  {
        override val events: Flow<PaymentSessionEvent>

        init {
            // onEach is lazy, so the writes run per collection: collecting the flow twice repeats
            // each update.
            events = (paymentSession as TarifficatorPaymentSessionImpl).events.onEach { paymentEvent ->
                // Store the payment outcome in the flow context
                when (paymentEvent) {
                    is PaymentSessionEvent.Idle,
                    is PaymentSessionEvent.Loading,
                    is PaymentSessionEvent.Progress,
                    is PaymentSessionEvent.Started,
                    -> {
                        //no update needed
                    }
                    is PaymentSessionEvent.Error -> {
                        // An error keeps the purchase's existing payment method id and only
                        // replaces the status with the failure reason.
                        flowContextRepository.updatePurchase(
                            purchase = purchase.copy(status = PurchaseStatus.Error(paymentEvent.reason))
                        )
                    }
                    is PaymentSessionEvent.Success -> {
                        // A success stores the converted payment method id reported by the session
                        // together with the invoice id.
                        flowContextRepository.updatePurchase(
                            purchase = purchase.copy(
                                paymentMethodId = paymentEvent.paymentMethodId.toPurchasePaymentMethodId(),
                                status = PurchaseStatus.Success(paymentEvent.invoiceId),
                            )
                        )
                    }
                }
            }
        }
    }
}
