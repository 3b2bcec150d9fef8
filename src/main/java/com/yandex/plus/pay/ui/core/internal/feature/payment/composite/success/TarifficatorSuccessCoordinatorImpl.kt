/*
 * Steps through the screens shown after a successful payment in a fixed order: an upsale
 * suggestion and its payment, a family invite, contact collection, a queue of partner account link
 * screens, and finally a success screen or a finished state. Each step either publishes a
 * TarifficatorSuccessState through the state flow or, when configuration turns it off or its
 * interactor returns nothing, moves straight on to the next step. prepare() stores the inputs and
 * the skip flags and must come first; start() then prepares the interactors and begins the chain.
 * cancel() moves from the current state to the step after it, and release() stops all pending
 * work.
 */
package com.yandex.plus.pay.ui.core.internal.feature.payment.composite.success

import upsale.TarifficatorPaymentAction
import upsale.TarifficatorPaymentAction.PaymentCancelled
import upsale.TarifficatorPaymentAction.PaymentFailed
import upsale.TarifficatorPaymentAction.PaymentSucceeded
import upsale.TarifficatorPaymentAction.StartPayment
import upsale.UpsaleInteractor
import upsale.UpsaleOffer

import com.yandex.plus.home.common.utils.collectInScope
import com.yandex.plus.pay.api.analytics.PlusPayPaymentAnalyticsParams
import com.yandex.plus.pay.api.config.TarifficatorPaymentParams
import com.yandex.plus.pay.api.model.PlusPayCompositeOffers.Offer
import com.yandex.plus.pay.internal.model.PlusPayCompositeOfferDetails
import com.yandex.plus.pay.internal.model.PlusPayPartnerLinkScreen
import com.yandex.plus.pay.internal.model.PlusPayWebFamilyInviteResult
import com.yandex.plus.pay.ui.core.api.ScreenToSkip
import com.yandex.plus.pay.ui.core.api.config.PlusPayUIPaymentConfiguration
import com.yandex.plus.pay.ui.core.api.feature.payment.PlusPayPaymentType
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.CollectContacts
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.FamilyInvite
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.Finished
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.Idle
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.LinkPartnerAccount
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.LinkPartnerAccount.LinkAccountsButtonParams
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.LinkPartnerAccount.ScreenParams
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.LinkPartnerAccount.SkipButtonParams
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.Success
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.UpsalePayment
import com.yandex.plus.pay.ui.core.api.feature.payment.composite.success.TarifficatorSuccessState.UpsaleSuggestion
import com.yandex.plus.pay.ui.core.internal.analytics.AnalyticsReporter
import com.yandex.plus.pay.ui.core.internal.featureflags.PlusPayUIFlags
import com.yandex.plus.pay.ui.core.internal.log.PayUILogTag

import upsalelogging.UpsaleAnalyticsHandler

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.PaymentFlowAnalytics

import java.util.LinkedList
import java.util.Queue

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.EventHandler

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import com.yandex.plus.core.analytics.logging.Logger

import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.CollectContactsInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.FamilyInviteInteractor
import com.yandex.plus.pay.ui.core.internal.feature.payment.composite.domain.LinkPartnerAccountInteractor

import com.yandex.plus.core.paytrace.PaymentTrace

import tarifficatoranalytics.TarifficatorEventsAnalytics

/**
 * mainDispatcher only builds coroutineScope, so every async lookup below resumes on it and writes
 * _state from there.
 */
internal class TarifficatorSuccessCoordinatorImpl(
    private val upsaleInteractor: UpsaleInteractor,
    private val familyInviteInteractor: FamilyInviteInteractor,
    private val collectContactsInteractor: CollectContactsInteractor,
    private val linkPartnerAccountInteractor: LinkPartnerAccountInteractor,
    private val analytics: PaymentFlowAnalytics,
    private val tarifficatorEventsAnalytics: TarifficatorEventsAnalytics,
    private val logger: Logger,
    private val reporter: AnalyticsReporter,
    private val paymentEventsProvider: () -> PaymentTrace,
    private val flagsProvider: () -> PlusPayUIFlags,
    mainDispatcher: CoroutineDispatcher,
) : TarifficatorSuccessCoordinator {

    /**
     * Set by prepare() and required again by acceptUpsale() as the original offer of an upsale
     * payment.
     */
    var offer: Offer? = null
    private var offerDetails: PlusPayCompositeOfferDetails? = null
    private var paymentType: PlusPayPaymentType? = null
    var paymentConfiguration: PlusPayUIPaymentConfiguration? = null
    /**
     * The skip flags are computed once in prepare(); a true flag makes start() leave that
     * interactor unprepared and makes its step fall through to the next one.
     */
    var successSkipped: Boolean = false
    var upsaleSkipped: Boolean = false
    var familyInviteSkipped: Boolean = false
    var collectContactsSkipped: Boolean = false
    var linkPartnerAccountSkipped: Boolean = false

    private var paymentParams: TarifficatorPaymentParams? = null
    private var analyticsParams: PlusPayPaymentAnalyticsParams? = null
    /**
     * Stays null until the link step begins, then holds the screens not yet shown;
     * showNextPartnerLinkScreen() takes one per step.
     */
    var partnerLinkScreens: Queue<PlusPayPartnerLinkScreen>? = null

    /**
     * Cancelled by release(), which drops any lookup or upsale payment collection still running in
     * it.
     */
    private val coroutineScope = CoroutineScope(mainDispatcher)
    /**
     * Idle until start() publishes the first step; the flow stays Idle while the upsale lookup is
     * pending.
     */
    private val _state = MutableStateFlow<TarifficatorSuccessState>(Idle)

    override val state: StateFlow<TarifficatorSuccessState> = _state.asStateFlow()

    /**
     * Must be called before start() and the other calls, because the private getters throw while
     * these fields are null.
     */
    override fun prepare(
        originalOffer: Offer,
        originalOfferDetails: PlusPayCompositeOfferDetails,
        paymentParams: TarifficatorPaymentParams?,
        paymentAnalyticsParams: PlusPayPaymentAnalyticsParams,
        paymentConfiguration: PlusPayUIPaymentConfiguration,
    ) {
        this.offer = originalOffer
        this.offerDetails = originalOfferDetails
        this.paymentParams = paymentParams
        this.analyticsParams = paymentAnalyticsParams
        this.paymentConfiguration = paymentConfiguration
        // With SUCCESS in screensToSkip, setSuccessState() reports the app start and ends in
        // Finished instead of showing Success.
        this.successSkipped = paymentConfiguration.screensToSkip.contains(ScreenToSkip.SUCCESS)
        // An upsale's own payment (its offer marked as the upsale) is offered no upsale again.
        this.upsaleSkipped = !paymentConfiguration.upsalesEnabled || paymentParams?.offer?.isUpsale == true
        // The flag must be exactly true, so a null flag value also skips the invite.
        this.familyInviteSkipped = !paymentConfiguration.familyInviteEnabled || flagsProvider().inviteToFamily.value != true
        this.collectContactsSkipped = !paymentConfiguration.collectContactsEnabled
        this.linkPartnerAccountSkipped = !paymentConfiguration.linkPartnerAccountEnabled
    }

    /**
     * Every enabled interactor is prepared before any of them is queried, so the later steps find
     * their data ready. With upsale skipped, the chain begins at the family invite without waiting
     * for anything.
     */
    override fun start(paymentType: PlusPayPaymentType) {
        this.paymentType = paymentType
        if (!upsaleSkipped) {
            upsaleInteractor.prepareUpsale(getPaymentParams().offer)
        }
        if (!familyInviteSkipped) {
            familyInviteInteractor.prepare()
        }
        if (!collectContactsSkipped) {
            collectContactsInteractor.prepare()
        }
        if (!linkPartnerAccountSkipped) {
            linkPartnerAccountInteractor.prepare(getPaymentParams().offer)
        }
        if (upsaleSkipped) {
            setFamilyInviteState()
        } else {
            // The upsale lookup is asynchronous; a null result means no upsale and the chain
            // continues as if it were rejected.
            coroutineScope.launch {
                val compositeUpsale = upsaleInteractor.getUpsale()
                if (compositeUpsale != null) {
                    // The show event is reported before UpsaleSuggestion is published, with
                    // "upsale" as the place and no extra parameters.
                    tarifficatorEventsAnalytics.reportOfferShow(
                        compositeUpsale.offer,
                        "upsale",
                        getAnalyticsParams().targetPlace,
                        getAnalyticsParams().clientPlace,
                        emptyMap(),
                    )
                    _state.value = UpsaleSuggestion(
                        paymentType = getPaymentType(),
                        paymentParams = getPaymentParams(),
                        upsale = compositeUpsale,
                    )
                } else {
                    // Сейчас недоступны скидки, двигаемся дальше.
                    setFamilyInviteState()
                }
            }
        }
    }

    /**
     * Acts only while an upsale is suggested; in any other state it logs an error and returns with
     * no state change.
     */
    override fun acceptUpsale(extraPaymentTrace: PaymentTrace?) {
        val successState = _state.value as? TarifficatorSuccessState.UpsaleSuggestion
        if (successState == null) {
            logger.error(
                PayUILogTag.PAYMENT,
                "Unexpected success state ${_state.value::class.java.name}. " +
                    "Expected: ${TarifficatorSuccessState.UpsaleSuggestion::class.java.name}"
            )
        }
        successState ?: return

        logger.debug(PayUILogTag.UPSALE, "Upsale is accepted")
        tarifficatorEventsAnalytics.reportOfferClick(
            successState.upsale.offer,
            "upsale",
            getAnalyticsParams().targetPlace,
            getAnalyticsParams().clientPlace,
            emptyMap(),
        )

        // UpsalePayment is published before the payment starts, so a cancel() during the payment
        // already leads on to the family invite.
        _state.value = UpsalePayment(
            paymentType = successState.paymentType,
            paymentParams = successState.paymentParams,
            upsale = successState.upsale,
        )

        // Combines the upsale offer reporter, the upsale analytics handler and
        // SuccessEventHandler; the last is the one that moves _state when payment events arrive.
        val compositeEventHandler = EventHandler.of(
            UpsaleOffer(
                successState.upsale.offer.positionId,
                reporter,
            ),
            UpsaleAnalyticsHandler(logger = logger),
            SuccessEventHandler(),
        )

        // The event flow is collected in coroutineScope, so release() also stops handling events
        // of an upsale payment in progress.
        upsaleInteractor.startUpsalePayment(
                offer = successState.upsale.offer,
                originalOffer = requireNotNull(offer) {
                    "Need to call TarifficatorSuccessCoordinator.prepare() before start()"
                },
                originalOfferDetails = getOfferDetails(),
                sessionId = successState.paymentParams.sessionId,
                analyticsParams = getAnalyticsParams(),
                paymentConfiguration = requireNotNull(paymentConfiguration) {
                    "Need to call TarifficatorSuccessCoordinator.prepare() before start()"
                },
                paymentMethodId = (successState.paymentType as? PlusPayPaymentType.Native)?.paymentMethodId,
                trace = extraPaymentTrace ?: paymentEventsProvider(),
            ).collectInScope(coroutineScope, compositeEventHandler::apply)
    }

    /**
     * Like acceptUpsale(), valid only in UpsaleSuggestion; a rejection goes on to the family
     * invite step.
     */
    override fun rejectUpsale() {
        val successState = _state.value as? TarifficatorSuccessState.UpsaleSuggestion
        if (successState == null) {
            logger.error(
                PayUILogTag.PAYMENT,
                "Unexpected success state ${_state.value::class.java.name}. " +
                    "Expected: ${TarifficatorSuccessState.UpsaleSuggestion::class.java.name}"
            )
        }
        successState ?: return

        logger.debug(PayUILogTag.UPSALE, "Upsale is rejected")
        setFamilyInviteState()
    }

    /**
     * Leaves the current step for the next one. For example, in FamilyInvite it goes to contact
     * collection, in LinkPartnerAccount it shows the next queued screen or success once the queue
     * is empty, and in Success it ends in Finished; Idle and Finished are left unchanged.
     */
    override fun cancel() {
        when (_state.value) {
            is Idle, is Finished -> {}
            is UpsaleSuggestion, is UpsalePayment -> {
                setFamilyInviteState()
            }
            is FamilyInvite -> {
                setCollectContactsState()
            }
            is CollectContacts -> {
                setLinkPartnerAccountState()
            }
            is LinkPartnerAccount -> {
                showNextPartnerLinkScreen()
            }
            is Success -> {
                setFinishedState()
            }
        }
    }

    /** An upsale payment takes its trace when it is accepted (acceptUpsale). */
    override fun updateTrace(trace: PaymentTrace?) = Unit

    /** Back to no step, as before the payment ended. */
    override fun reset() {
        _state.value = Idle
    }

    /**
     * Cancels the scope before the interactors are cancelled or released, so no pending lookup
     * resumes on a released interactor.
     */
    override fun release() {
        coroutineScope.cancel()
        upsaleInteractor.cancel()
        familyInviteInteractor.release()
        collectContactsInteractor.release()
        linkPartnerAccountInteractor.release()
    }

    /**
     * End of the chain. Without the skip flag the Success state waits for cancel() to reach
     * Finished.
     */
    private fun setSuccessState() {
        val paymentParams = getPaymentParams()
        val paymentType = getPaymentType()
        if (successSkipped) {
            analytics.reportAppStartAfterPayment(paymentParams.sessionId, paymentType.paymentMethod)
            setFinishedState()
        } else {
            _state.value = Success(
                params = paymentParams,
                type = paymentType,
                details = getOfferDetails(),
            )
        }
    }

    /**
     * Any result other than Success, such as a failed invite lookup, falls through to contact
     * collection.
     */
    private fun setFamilyInviteState() {
        if (!familyInviteSkipped) {
            coroutineScope.launch {
                val result = familyInviteInteractor.getInvite()
                when (result) {
                    is PlusPayWebFamilyInviteResult.Success -> {
                        _state.value = FamilyInvite(
                            paymentParams = getPaymentParams(),
                            paymentType = getPaymentType(),
                            url = result.url,
                            skipText = result.skipText,
                        )
                    }
                    else -> {
                        // Сейчас недоступен флоу Member Management, двигаемся дальше.
                        setCollectContactsState()
                    }
                }
            }
        } else {
            setCollectContactsState()
        }
    }

    /**
     * A null result from the interactor means no contact screen, and the chain goes on to partner
     * linking.
     */
    private fun setCollectContactsState() {
        if (!collectContactsSkipped) {
            coroutineScope.launch {
                val result = collectContactsInteractor.getCollectContacts()
                if (result != null) {
                    _state.value = CollectContacts(
                        paymentParams = getPaymentParams(),
                        paymentType = getPaymentType(),
                        url = result.url,
                        skipText = result.skipText,
                    )
                } else {
                    // Сейчас недоступен флоу Collect Contacts, двигаемся дальше.
                    setLinkPartnerAccountState()
                }
            }
        } else {
            setLinkPartnerAccountState()
        }
    }

    /**
     * The fetched screens are copied into a LinkedList queue and the first one is shown at once.
     * With two screens, the first cancel() shows the second, and the next cancel() reaches
     * setSuccessState().
     */
    private fun setLinkPartnerAccountState() {
        if (!linkPartnerAccountSkipped) {
            coroutineScope.launch {
                val linkScreens = linkPartnerAccountInteractor.getLinkScreens()
                // A fresh queue replaces any earlier one, so screens left from an earlier run are
                // not shown again.
                partnerLinkScreens = LinkedList(linkScreens)
                showNextPartnerLinkScreen()
            }
        } else {
            setSuccessState()
        }
    }

    /**
     * poll() removes the head, so each screen is shown at most once; an empty or still-null queue
     * leads to the success step.
     */
    private fun showNextPartnerLinkScreen() {
        val nextLinkScreen = partnerLinkScreens?.poll()
        if (nextLinkScreen != null) {
            _state.value = LinkPartnerAccount(
                paymentParams = getPaymentParams(),
                paymentType = getPaymentType(),
                offerDetails = getOfferDetails(),
                linkPartnerAccountUrl = nextLinkScreen.partnerRedirectUrl,
                screenParams = ScreenParams(
                    title = nextLinkScreen.screenParams.title,
                    subtitle = nextLinkScreen.screenParams.subtitle,
                ),
                linkAccountsButtonParams = LinkAccountsButtonParams(
                    text = nextLinkScreen.linkAccountsButtonParams.text,
                    textColor = nextLinkScreen.linkAccountsButtonParams.textColor,
                    backgroundColor = nextLinkScreen.linkAccountsButtonParams.backgroundColor,
                    iconUrl = nextLinkScreen.linkAccountsButtonParams.iconUrl,
                ),
                skipButtonParams = SkipButtonParams(
                    text = nextLinkScreen.skipButtonParams.text,
                ),
            )
        } else {
            setSuccessState()
        }
    }

    /**
     * A null reason marks a normal end of the flow rather than a failure.
     */
    private fun setFinishedState() {
        _state.value = Finished(
            params = getPaymentParams(),
            type = getPaymentType(),
            reason = null,
        )
    }

    /**
     * Turns the upsale payment's events into steps of this flow: a cancelled payment resumes at
     * the family invite, a succeeded or failed one ends the flow at once with the event's own
     * params and type, and a failure keeps its reason. StartPayment changes nothing. A completed
     * upsale payment therefore skips the invite, contacts, link and success steps.
     */
    private inner class SuccessEventHandler : EventHandler<TarifficatorPaymentAction> {

        override fun apply(event: TarifficatorPaymentAction) {
            when (event) {
                is PaymentCancelled -> {
                    setFamilyInviteState()
                }
                is PaymentSucceeded -> {
                    _state.value = Finished(
                        params = event.paymentParams,
                        type = event.paymentType,
                        reason = null,
                    )
                }
                is PaymentFailed -> {
                    _state.value = Finished(
                        params = event.paymentParams,
                        type = event.paymentType,
                        reason = event.errorReason,
                    )
                }
                is StartPayment -> {}
            }
        }
    }

    /**
     * Each of these getters throws IllegalArgumentException with the given message while its field
     * is unset.
     */
    private fun getOfferDetails(): PlusPayCompositeOfferDetails {
        return requireNotNull(offerDetails) {
            "Need to call TarifficatorSuccessCoordinator.prepare() before start()"
        }
    }

    private fun getPaymentParams(): TarifficatorPaymentParams {
        return requireNotNull(paymentParams) {
            "Need to call TarifficatorSuccessCoordinator.prepare() before start()"
        }
    }

    private fun getAnalyticsParams(): PlusPayPaymentAnalyticsParams {
        return requireNotNull(analyticsParams) {
            "Need to call TarifficatorSuccessCoordinator.prepare() before start()"
        }
    }

    /**
     * paymentType is set only by start(), so every step that builds a state needs start() first.
     */
    private fun getPaymentType(): PlusPayPaymentType {
        return requireNotNull(paymentType) {
            "Need to call TarifficatorSuccessCoordinator.start() before"
        }
    }
}
