/*
 * Runs one native payment for an offer and reports its progress as NativePaymentEvent values on a
 * ColdFlow. start() creates the flow and a scope on ioDispatcher, then launches startPayment().
 * startPayment() creates an invoice, normalises its status with checkInvoiceStatus(), waits for a
 * final status with waitForInvoice(), and ends in notifyPaymentSuccess() or notifyPaymentError().
 * The fields started, job and eventFlow are shared with release() and getEvents() and are changed
 * only under the lock. A caller must call getEvents() after start() to receive events; before that
 * it gets an empty flow.
 */
package com.yandex.plus.pay.internal.feature.payment.native_

import analytics.TarifficatorAnalytics
import analytics.TarifficatorDiagnostic
import cache.ResetCacheInteractor
import com.yandex.plus.home.common.utils.flow.ColdFlow
import com.yandex.plus.home.common.utils.flow.asFlow
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.exception.PlusPayException
import com.yandex.plus.pay.api.exception.PlusPayPaymentException
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers
import com.yandex.plus.pay.api.model.PlusPayInvoice
import com.yandex.plus.pay.internal.log.PayCoreLogTag
import emitter.PaymentEventEmitter
import errors.toPlusPayException
import experiments.ExperimentsManager
import invoices.InvoiceInteractor
import invoicestatus.isFinal
import invoicewait.InvoiceWaitBlock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.launch
import com.yandex.plus.core.analytics.logging.Logger
import nativepayment.NativePaymentController
import nativepayment.NativePaymentEvent
import java.util.UUID
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class TarifficatorNativePaymentControllerImpl(
    private val offer: PlusPayCompositeOffers.Offer,
    private val paymentMethodId: String,
    sessionId: UUID,
    private val needsPolling: Boolean,
    private val analyticsParams: PlusPayPaymentAnalyticsParams?,
    private val invoiceInteractor: InvoiceInteractor,
    private val logger: Logger,
    private val resetCacheInteractor: ResetCacheInteractor,
    private val tarifficatorAnalytics: TarifficatorAnalytics,
    private val experimentsManager: ExperimentsManager,
    private val tarifficatorDiagnostic: TarifficatorDiagnostic,
    private val mainDispatcher: CoroutineDispatcher,
    private val ioDispatcher: CoroutineDispatcher,
) : NativePaymentController {

    /**
     * Built once and attached to every emitted event, so all events of one run carry the same
     * offer and session id.
     */
    private val paymentParams = TarifficatorPaymentParams(offer, sessionId)

    /**
     * Stops a second start() from launching a second payment; release() clears it, so a later
     * start() makes a new flow and scope.
     */
    @Volatile
    private var started = false

    /**
     * Scope that owns the payment coroutine and the success emission; release() cancels it, so a
     * pending Success launch is dropped too.
     */
    @Volatile
    private var job: CoroutineScope? = null

    /**
     * Stays null until the first start(); every emit() and the wait listener write into this one
     * instance.
     */
    @Volatile
    private var eventFlow: ColdFlow<NativePaymentEvent>? = null

    /**
     * Serialises start(), release(), getEvents() and the success launch, so none of them sees
     * half-updated started/job/eventFlow.
     */
    private val lock = ReentrantLock()

    init {
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "Create TarifficatorNativePaymentController")
    }

    override fun start() {
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "$this.start()")
        logger.infoLocal(PayCoreLogTag.NATIVE_PAYMENT, "Start native payment controller", null)
        lock.withLock {
            if (started.not()) {
                started = true
                eventFlow = ColdFlow()
                // launch returns at once, so start() does not block while the invoice is created
                // and awaited.
                job = CoroutineScope(ioDispatcher).also { it.launch { startPayment() } }
            } else {
                logger.infoLocal(PayCoreLogTag.NATIVE_PAYMENT, "Controller already started. Need call controller.release()", null)
            }
        }
    }

    override fun release() {
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "$this.release()")
        logger.infoLocal(PayCoreLogTag.NATIVE_PAYMENT, "Release native payment controller", null)
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "Payment released")
        lock.withLock {
            if (started) {
                // Any exception from cancel is swallowed so the flow is still closed and the state
                // is reset.
                runCatching { job?.cancel() }
                // eventFlow is not set to null, so getEvents() after release() returns this closed
                // flow rather than emptyFlow().
                eventFlow?.close()
                job = null
                started = false
            }
        }
    }

    override fun getEvents(): Flow<NativePaymentEvent> {
        return lock.withLock {
            // Before the first start() there is no flow yet, so the caller gets a flow that
            // completes with no events.
            eventFlow?.asFlow() ?: emptyFlow()
        }
    }

    private suspend fun startPayment() {
        logger.infoLocal(PayCoreLogTag.NATIVE_PAYMENT, "Payment started", null)
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "$this.PaymentStart($paymentParams)")
        tarifficatorAnalytics.trackPaymentStart(offer = offer, sessionUUID = paymentParams.sessionId)
        // Start is emitted before awaiting experiments, so collectors see it even if that wait is
        // long.
        emit(NativePaymentEvent.Start(paymentParams))

        experimentsManager.awaitReady()

        try {
            val invoice = createInvoice()
            val checkedInvoice = checkInvoiceStatus(invoice)
            val awaitedInvoice = waitForInvoice(checkedInvoice)

            // Any other final status is reported as an error that carries the invoice's errorCode
            // and payment description.
            if (awaitedInvoice.invoiceStatus == PlusPayInvoice.Status.SUCCESS) {
                notifyPaymentSuccess(awaitedInvoice)
            } else {
                notifyPaymentError(
                    invoice = awaitedInvoice,
                    exception = PlusPayPaymentException(
                        reason = awaitedInvoice.errorCode,
                        localizedMessage = awaitedInvoice.payment?.description,
                    ),
                )
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException extends CancellationException, so it must be caught
            // first; otherwise a timeout would be rethrown instead of reported.
            notifyPaymentError(invoice = null, exception = e.toPlusPayException())
        } catch (e: CancellationException) {
            // Cancellation of the controller's scope propagates; only timeouts are reported as payment errors.
            throw e
        } catch (t: Throwable) {
            // Failures in createInvoice, checkInvoiceStatus or waitForInvoice land here, and the
            // event carries a null invoice id even if an invoice existed.
            notifyPaymentError(invoice = null, exception = t.toPlusPayException())
        }
    }

    /**
     * Turns the freshly created invoice into one worth waiting on, or throws. In-progress and
     * SUCCESS pass through, CREATED is fetched again once, a FAILED duplicate switches to its
     * original invoice, and the rest throw into startPayment's catch.
     */
    private suspend fun checkInvoiceStatus(invoice: PlusPayInvoice): PlusPayInvoice {
        return when (invoice.invoiceStatus) {
            PlusPayInvoice.Status.PROVISION_SCHEDULED,
            PlusPayInvoice.Status.SCHEDULED,
            PlusPayInvoice.Status.STARTED,
            PlusPayInvoice.Status.WAIT_FOR_3DS,
            PlusPayInvoice.Status.WAIT_FOR_NOTIFICATION,
            PlusPayInvoice.Status.SUCCESS -> {
                invoice
            }

            // The refetched invoice is not checked again; its status, whatever it is, goes
            // straight to waitForInvoice().
            PlusPayInvoice.Status.CREATED,
            PlusPayInvoice.Status.CREATED_LEGACY -> invoiceInteractor.getInvoice(invoice.id)

            PlusPayInvoice.Status.FAILED -> {
                // Example: a FAILED invoice whose duplicationInfo names an earlier invoice is
                // replaced by that earlier invoice, and the payment follows it.
                invoice.duplicationInfo?.let {
                    invoiceInteractor.getInvoice(it.originalInvoiceId)
                } ?: run {
                    tarifficatorDiagnostic.logStatus(invoice.invoiceStatus.name)
                    throw PlusPayPaymentException(
                        reason = invoice.errorCode,
                        localizedMessage = invoice.payment?.description,
                    )
                }
            }

            PlusPayInvoice.Status.CANCELLED -> throw PlusPayPaymentException(
                reason = null, localizedMessage = "Payment is cancelled"
            )

            PlusPayInvoice.Status.UNKNOWN,
            null -> {
                // For a null status the safe call gives null, and toString() logs the text "null".
                tarifficatorDiagnostic.logStatus(invoice.invoiceStatus?.name.toString())
                throw PlusPayPaymentException(
                    reason = null, localizedMessage = "Unknown invoice status"
                )
            }
        }
    }

    private suspend fun waitForInvoice(invoice: PlusPayInvoice): PlusPayInvoice {
        return if (invoice.isFinal()) {
            invoice
        } else {
            // UNKNOWN can still arrive here through an invoice refetched for CREATED or a
            // duplicate, so the diagnostic is logged before waiting.
            if (invoice.invoiceStatus == PlusPayInvoice.Status.UNKNOWN) {
                tarifficatorDiagnostic.logStatus(invoice.invoiceStatus.name)
            }
            // needsPolling is passed through, and the listener writes progress events into the
            // same eventFlow the caller collects.
            invoiceInteractor.waitForCompletion(
                invoiceId = invoice.id,
                needsPolling = needsPolling,
                block = InvoiceWaitBlock(
                    currentScope = this,
                    invoice = invoice,
                    listener = PaymentEventEmitter(
                        eventFlow = eventFlow,
                        paymentParams = paymentParams,
                        invoiceId = invoice.id,
                        logger = logger,
                    )
                ),
            )
        }
    }

    private suspend fun createInvoice(): PlusPayInvoice {
        return invoiceInteractor.createInvoice(offer, analyticsParams, paymentMethodId)
    }

    private fun notifyPaymentSuccess(invoice: PlusPayInvoice) {
        logger.infoLocal(PayCoreLogTag.NATIVE_PAYMENT, "Payment is successful", null)
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "$this.PaymentSuccess($paymentParams, ${invoice.id})")
        tarifficatorAnalytics.trackPaymentSuccess(offer, analyticsParams)
        tarifficatorAnalytics.trackInvoiceSuccess(
            offer,
            invoice.id,
            paymentParams.sessionId
        )
        // The cache reset and Success run on mainDispatcher inside job; if release() has already
        // nulled job, nothing is launched and no Success is emitted.
        lock.withLock {
            job?.launch(mainDispatcher) {
                resetCacheInteractor.resetCache()
                emit(NativePaymentEvent.Success(paymentParams, invoice.id))
            }
        }
    }

    private fun notifyPaymentError(invoice: PlusPayInvoice?, exception: PlusPayException) {
        logger.infoLocal(PayCoreLogTag.NATIVE_PAYMENT, "Payment failed", null)
        logger.debug(PayCoreLogTag.NATIVE_PAYMENT, "$this.PaymentError($paymentParams, ${invoice?.id}, $exception)")
        // Unlike Success, Error is emitted directly on the calling coroutine's thread, with no
        // cache reset.
        emit(NativePaymentEvent.Error(paymentParams, invoice?.id, exception))
    }

    private fun emit(event: NativePaymentEvent) {
        // If start() never ran, eventFlow is null and the event is dropped; the result of tryEmit
        // is ignored.
        eventFlow?.tryEmit(event)
    }
}
