/*
 * Shows the outcome of a money transfer on a result screen. State is first built from the screen
 * arguments. Calling startStatusesReceiving starts collecting status results: a second-factor
 * demand opens that screen, and any other result goes through applyTransferStatus.
 * applyTransferStatus updates the state, reports analytics and, once the transfer settles, tells
 * the result receiver. A completed second factor calls startStatusesReceiving again with its
 * token, and the auto top-up offer can be switched from the same screen.
 */
package com.yandex.bank.feature.transfer.internal.screens.result.presentation

import android.content.Context
import androidx.lifecycle.viewModelScope
import autotopup.AutoTopupInteractor
import autotopup.AutoTopupOffer
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.ResultImage
import com.yandex.bank.core.transfer.utils.domain.entities.TransferStatus
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.NumberFormatUtils
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.api.TransferResultScreenParams
import com.yandex.bank.feature.transfer.api.TransfersResultReceiver
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferStatusInteractor
import eventbus.BankEventBus
import events.BankEvent
import images.ImageModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import navigation.Router
import persistence.PersistenceInteractor
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.utils.outcome.Outcome as UiResult
import com.yandex.bank.feature.card.internal.data.CardSecondFactorHelperImpl
import com.yandex.bank.feature.deeplink.api.Deeplink
import com.yandex.bank.feature.transfer.internal.screens.result.domain.TransferStatusEntity
import com.yandex.bank.sdk.screens.initial.deeplink.DeeplinkAction
import deeplinks.DeeplinkResolver
import android.os.Bundle
import transferdeps.SecondFactorScreenProvider
import transferdeps.TransfersBalanceUpdater
import resultstate.TransferResultSideEffect
import resultstate.TransferResultState
import resultstate.TransferResultViewState
import resultstate.toViewState
import resultstate.toOffer
import transferstatus.TransferResultAnalyticsInteractor
import transferstatus.reportTransferResult
import transferstatus.toText

internal class TransferResultViewModel(
    context: Context,
    private val screenParams: TransferResultScreenParams,
    interactorFactory: TransferStatusInteractor.Factory,
    internal val analyticsInteractor: TransferResultAnalyticsInteractor,
    private val secondFactorScreenProvider: SecondFactorScreenProvider,
    private val resultReceiver: TransfersResultReceiver,
    private val transfersBalanceUpdater: TransfersBalanceUpdater,
    private val autoTopupInteractor: AutoTopupInteractor,
    private val router: Router,
    private val persistenceInteractor: PersistenceInteractor,
    private val deeplinkResolver: DeeplinkResolver,
) : BaseViewModel<TransferResultViewState, TransferResultState>(
    // Initial state built from the screen arguments
    {
        val bank = screenParams.bank
        /**
         * When the bank has no themed image, a placeholder drawable is used.
         */
        val bankImage = bank.themedImage?.toImageModel { url -> ImageModel.Url(url = url) }
            ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder)
        /**
         * The when is exhaustive over both transfer types, so a new TransferType needs a branch
         * here.
         */
        val screenTitle = when (screenParams.transferType) {
            TransferType.C2C -> Text.Resource(R.string.bank_sdk_transfer_transfer_title)
            TransferType.ME2ME -> Text.Resource(R.string.bank_sdk_deposit_deposit_from_title)
        }
        val header = screenParams.resultScreenHeader
        /**
         * A resource header image stays a resource, a URL becomes an image model, and a missing
         * image stays null.
         */
        val headerImage = when (val image = header.image) {
            is ResultImage.Resource -> ImageModel.Resource(image.drawableres)
            is ResultImage.Url -> image.url.toImageModel { url -> ImageModel.Url(url = url) }
            null -> null
        }
        /**
         * Arguments are positional, so their order must match the state constructor. The status
         * starts at PROCESSING, the currency is always RUB, and missing recipient, phone or
         * comment become empty strings.
         */
        TransferResultState(
            bank.bankId,
            bankImage,
            screenParams.recipientName ?: "",
            screenParams.phoneNumber ?: "",
            screenParams.transferAmount,
            NumberFormatUtils.Currencies.RUB.iso,
            TransferStatus.PROCESSING,
            "",
            "",
            screenParams.comment ?: "",
            screenTitle,
            header.title,
            headerImage,
            screenParams.transferType,
            null,
            false,
        )
    },
    { state -> state.toViewState(context) }
) {

    // The interactor is built from the screen params and also receives this view model.
    private val statusInteractor = interactorFactory.create(screenParams, this)
    // Holds the running status collection so a later call can cancel it.
    private var statusJob: Job? = null

    init {
        viewModelScope.launch {
            // Analytics watches the state holder for as long as viewModelScope lives.
            analyticsInteractor.observeStates(getStateHolder())
        }
    }

    fun startStatusesReceiving(verificationToken: String?) {
        // Cancelling first keeps two status streams from racing. For example, the call made with
        // the second-factor token replaces the stream that asked for it.
        statusJob?.cancel()
        statusJob = viewModelScope.launch {
            statusInteractor.observe(verificationToken).collect {
                when (it) {
                    is UiResult.TwoFactorRequired -> {
                        // A second factor is required: open its screen
                        val screenTitle = state.screenTitle
                        val headerTitle = state.headerTitle
                        val headerImage = state.headerImage
                        // Only a URL header image is passed on; a resource image becomes null.
                        val screen = secondFactorScreenProvider.createScreen(
                            screenTitle,
                            (headerImage as? ImageModel.Url)?.url,
                            headerTitle,
                            it.trackId
                        )
                        router.navigateTo(screen)
                    }
                    is UiResult.Failure -> applyTransferStatus(
                        TransferStatusEntity(status = TransferStatus.ERROR)
                    )
                    is UiResult.Success -> applyTransferStatus(it.value)
                }
            }
        }
    }

    private fun applyTransferStatus(status: TransferStatusEntity) {
        // An announcement is emitted only when the status changes. PROCESSING followed by
        // PROCESSING emits nothing, while PROCESSING followed by SUCCESS emits one.
        if (state.status != status.status) {
            emitSideEffect(TransferResultSideEffect.ShowAnnouncement(status.status.toText()))
        }
        // A null message or description becomes an empty string. The offer is replaced on each
        // call, so a status without an auto top-up widget clears any earlier offer.
        setState(
            state.copy(
                status = status.status,
                statusTitle = status.message.orEmpty(),
                statusDescription = status.description.orEmpty(),
                autoTopupOffer = status.autoTopupWidget?.toOffer()
            )
        )
        // Analytics is reported for every applied status, repeated statuses included, and the
        // chosen method is always PHONE.
        with(analyticsInteractor.analyticsReporter) {
            reportTransferResult(
                status.status,
                state.type,
                null,
                null,
                null,
                null,
                AppAnalyticsReporter.TransferPaymentResultChosenMethod.PHONE
            )
        }
        // Only settled statuses reach the receiver; PROCESSING and any other status return here
        // without further action.
        when (status.status) {
            TransferStatus.SUCCESS -> {
                transfersBalanceUpdater.update()
                // Other parts of the app hear of the success through the event bus, with the
                // amount as a string together with the bank id.
                BankEventBus.send(
                    BankEvent.ChangeAmountEvent(
                        state.transferAmount.toString(),
                        state.bankId
                    )
                )

                val params = screenParams
                if (params.transferType == TransferType.ME2ME) {
                    // The bank is stored only for ME2ME transfers.
                    persistenceInteractor.saveOffer(params.bank)
                }
                resultReceiver.notifyResult(TransfersResultReceiver.Result.SUCCESS)
            }
            // A timeout is reported as PENDING, and the balance is not refreshed.
            TransferStatus.TIMEOUT -> resultReceiver.notifyResult(TransfersResultReceiver.Result.PENDING)
            TransferStatus.ERROR,
            TransferStatus.FAILED,
            -> {
                // Failures refresh the balance too, in case money moved before the transfer
                // failed.
                transfersBalanceUpdater.update()
                resultReceiver.notifyResult(TransfersResultReceiver.Result.FAIL)
            }
            else -> return
        }
    }

    fun onAutoTopupOfferSwitchClicked(autoTopupOffer: AutoTopupOffer) {
        viewModelScope.launch {
            // The switch call is given this view model and returns a result whose value carries
            // the offer's new enabled flag.
            val switchState = autoTopupInteractor.switchAutoTopup(
                autoTopupOffer,
                this@TransferResultViewModel
            )
            emitSideEffect(
                TransferResultSideEffect.ShowSnackbar(
                    when (switchState.getOrNull()?.isEnabled) {
                        true -> Text.Resource(R.string.bank_sdk_deposit_auto_topup_is_enabled)
                        false -> Text.Resource(R.string.bank_sdk_deposit_auto_topup_is_disabled)
                        null -> Text.Resource(R.string.bank_sdk_deposit_auto_topup_switch_failed)
                    }
                )
            )
            // On failure the previous offer is kept; the switching flag is cleared either way.
            setState(
                state.copy(
                    autoTopupOffer = switchState.getOrDefault(state.autoTopupOffer),
                    isAutoTopupSwitching = false
                )
            )
        }
    }

    /** The offer's button opens the auto top-up setup. */
    fun onAutoTopupOfferButtonClicked() {
        // All five arguments of the auto top-up action are null.
        deeplinkResolver.resolve(Deeplink(DeeplinkAction.AutoTopup(null, null, null, null, null)))
    }

    /** The button of a settled transfer closes its result. */
    fun onActionButtonClicked() {
        router.exit()
    }

    /** A passed second factor sends the transfer again with its token; a cancelled one leaves it failed. */
    fun onAuthorizationResult(bundle: Bundle) = CardSecondFactorHelperImpl.parseSecondFactorResult(
        bundle,
        { token -> startStatusesReceiving(token) },
        { applyTransferStatus(TransferStatusEntity(status = TransferStatus.FAILED)) }
    )

    // The factory takes only the screen params; the other constructor arguments come from
    // elsewhere.
    interface TransferResultViewModelFactory {
        fun create(
            screenParams: TransferResultScreenParams
        ): TransferResultViewModel
    }
}
