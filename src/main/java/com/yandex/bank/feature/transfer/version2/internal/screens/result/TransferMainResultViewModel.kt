/*
 * Runs the result screen of a transfer: the confirm request starts as soon as the view model is
 * created, and its outcome is turned into screen state, a two-factor step, or a stream of polled
 * results. State begins as PROCESSING, built from the screen params. callConfirm sends the confirm
 * request through the interactor. When the reply carries an operation id, the code collects
 * callGetResult and, for each status, updates state, refreshes the balance and notifies
 * TransferResultReceiver. Analytics are sent once per confirm attempt and again for each result
 * status seen. confirmJob and resultJob hold the running coroutines, so a repeated call cancels
 * the earlier one before launching.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.result

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.common.domain.entities.toImageModel
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.transfer.utils.domain.entities.TransferType
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.transfer.version2.api.TransferResultReceiver
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.feature.transfer.version2.internal.domain.Transfer2Interactor
import com.yandex.bank.feature.transfer.version2.internal.entities.ResultStatus
import images.ImageModel
import imagestyle.ImageStyle
import navigation.Router
import results.BanksResult
import outcomes.Outcome
import resultscreen.TransferMainResultState
import resultscreen.TransferMainResultViewState
import com.yandex.bank.sdk.screens.transaction.presentation.BalanceUpdater
import services.NavigationHelper
import transferresult.TransferAnalyticsInteractor
import transferresult.reportTransferInitiated
import transferstatus.reportTransferResult
import com.github.terrakok.cicerone.Screen
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ru.yandex.mobile.gasstations.R

/**
 * The initial state takes its result page from the screen params and starts as PROCESSING, with no
 * details, transfer id, title, subtitle or action URL. The mapper turns each later state into the
 * view state.
 */
internal class TransferMainResultViewModel(
    mapper: TransferMainResultMapper,
    private val arguments: TransferMainResultScreenParams,
    val router: Router,
    private val interactor: Transfer2Interactor,
    private val balanceUpdater: BalanceUpdater,
    private val twoFactorScreenProvider: TransferTwoFactorScreenProvider,
    private val navigationHelper: NavigationHelper,
    private val analyticsInteractor: TransferAnalyticsInteractor,
    private val resultReceiver: TransferResultReceiver
) : BaseViewModel<TransferMainResultViewState, TransferMainResultState>(
    initialStateProvider = {
        TransferMainResultState(
            info = arguments.resultPage,
            params = arguments,
            status = ResultStatus.PROCESSING,
            details = null,
            transferId = null,
            title = null,
            subtitle = null,
            actionUrl = null,
        )
    },
    viewStateMapper = mapper
) {

    // Holds the running confirm coroutine. callConfirm cancels it before starting a new one, so a
    // reply from an older attempt cannot overwrite state written by a newer one.
    private var confirmJob: Job? = null
    // Holds the coroutine that collects polled results for an operation id. It is cancelled before
    // a new collector starts, so at most one stream writes state through this field.
    private var resultJob: Job? = null

    init {
        // This first attempt has no verification token, and state.transferId is still null, so the
        // interactor gets no operation id.
        callConfirm(verificationToken = null)
    }


    // Builds the two-factor screen from the result page header. The header image is used when
    // toImageModel maps it; otherwise the bank placeholder drawable is shown. The subtitle is
    // empty, and the URL comes from the TwoFactor outcome.
    private suspend fun twoFactorScreenNavigate(url: String) {
        router.navigateTo(
            twoFactorScreenProvider.requestTwoFactor(
                Text.constant(state.info.header.title),
                state.info.header.themedImageUrlEntity.toImageModel { imageUrl ->
                    ImageModel.Url(url = imageUrl, style = ImageStyle.Header)
                } ?: ImageModel.Resource(R.drawable.bank_sdk_ic_bank_placeholder),
                Text.Empty.EMPTY,
                url,
                TransferTwoFactorScreenProvider.Request.CONFIRM_TRANSFER
            ) as Screen
        )
    }

    // Sends one result analytics event. The status is converted by
    // analyticsInteractor.toTransferStatus, and the type is always C2C. The params subtype picks
    // the target and the method: the phone and bank id for PHONE; the target agreement id for
    // SELF_TRANSFER; targetId for SELF_TOPUP; the account number and bank label for REQUISITES.
    fun reportResult(resultStatus: ResultStatus) {
        val reporter = analyticsInteractor.reporter
        when (arguments) {
            is TransferMainResultScreenParams.PhoneTransferParams -> reporter.reportTransferResult(
                analyticsInteractor.toTransferStatus(resultStatus),
                TransferType.C2C,
                arguments.sourceAgreementId,
                null,
                arguments.phone,
                arguments.bankId,
                AppAnalyticsReporter.TransferPaymentResultChosenMethod.PHONE
            )
            is TransferMainResultScreenParams.SelfTransferParams -> reporter.reportTransferResult(
                analyticsInteractor.toTransferStatus(resultStatus),
                TransferType.C2C,
                arguments.sourceAgreementId,
                arguments.targetAgreementId,
                null,
                null,
                AppAnalyticsReporter.TransferPaymentResultChosenMethod.SELF_TRANSFER
            )
            is TransferMainResultScreenParams.SelfTopupParams -> reporter.reportTransferResult(
                analyticsInteractor.toTransferStatus(resultStatus),
                TransferType.C2C,
                arguments.sourceAgreementId,
                arguments.targetId,
                null,
                null,
                AppAnalyticsReporter.TransferPaymentResultChosenMethod.SELF_TOPUP
            )
            is TransferMainResultScreenParams.TransferRequisiteParams -> reporter.reportTransferResult(
                analyticsInteractor.toTransferStatus(resultStatus),
                TransferType.C2C,
                arguments.sourceAgreementId,
                arguments.accountNumber,
                null,
                arguments.bankLabel,
                AppAnalyticsReporter.TransferPaymentResultChosenMethod.REQUISITES
            )
        }
    }

    // actionUrl is only set by the Outcome.Failure branch of callConfirm. When it exists, the
    // button opens that URL; otherwise it closes the screen through the router.
    fun onActionClick() {
        val actionUrl = state.actionUrl
        if (actionUrl != null) {
            navigationHelper.openUrl(url = actionUrl)
        } else {
            router.exit()
        }
    }

    // Reports that the transfer was initiated, then starts the confirm request. It runs from init
    // with a null token and can be called again, for example with a verification token after the
    // two-factor step. Each call reports initiation again.
    fun callConfirm(verificationToken: String?) {
        val reporter = analyticsInteractor.reporter
        when (arguments) {
            is TransferMainResultScreenParams.PhoneTransferParams -> reporter.reportTransferInitiated(
                TransferType.C2C,
                AppAnalyticsReporter.TransferPaymentInitiatedChosenMethod.PHONE,
                arguments.bankId
            )
            is TransferMainResultScreenParams.SelfTransferParams -> reporter.reportTransferInitiated(
                TransferType.C2C,
                AppAnalyticsReporter.TransferPaymentInitiatedChosenMethod.SELF_TRANSFER,
                null
            )
            is TransferMainResultScreenParams.SelfTopupParams -> reporter.reportTransferInitiated(
                TransferType.C2C,
                AppAnalyticsReporter.TransferPaymentInitiatedChosenMethod.SELF_TOPUP,
                null
            )
            is TransferMainResultScreenParams.TransferRequisiteParams -> reporter.reportTransferInitiated(
                TransferType.C2C,
                AppAnalyticsReporter.TransferPaymentInitiatedChosenMethod.REQUISITES,
                arguments.bankLabel
            )
        }
        // Cancelling before reassigning means only the newest confirm can reach updateState.
        confirmJob?.cancel()
        confirmJob = viewModelScope.launch {
            // state.transferId is sent as the operation id. It is non-null only after a TwoFactor
            // outcome has stored it. The view model itself is passed as the idempotency token
            // provider.
            val result = interactor.callConfirm(
                params = state.params,
                verificationToken = verificationToken,
                operationId = state.transferId,
                idempotencyTokenProvider = this@TransferMainResultViewModel
            )

            when (result) {
                is Outcome.Result -> {
                    // Reports the raw server status before the display mapping below, so TIMEOUT
                    // and ERROR are reported as they are, even though the screen shows FAILED.
                    reportResult(result.data.resultStatus)

                    // Sets what the screen shows. TIMEOUT and ERROR become FAILED, with the
                    // default error string and the result page subtitle. FAILED uses the server
                    // title and description. PROCESSING and SUCCESS both show PROCESSING, because
                    // the final status comes from polling.
                    when (result.data.resultStatus) {
                        ResultStatus.TIMEOUT,
                        ResultStatus.ERROR -> {
                            updateState {
                                state.copy(
                                    status = ResultStatus.FAILED,
                                    title = Text.Resource(R.string.bank_sdk_transfer_default_error),
                                    subtitle = Text.constant(state.info.subtitle.orEmpty())
                                )
                            }
                        }
                        ResultStatus.FAILED -> {
                            updateState {
                                state.copy(
                                    status = result.data.resultStatus,
                                    title = result.data.title?.let { Text.constant(it) },
                                    subtitle = result.data.description?.let { Text.constant(it) }
                                )
                            }
                        }
                        ResultStatus.PROCESSING,
                        ResultStatus.SUCCESS -> {
                            updateState {
                                state.copy(
                                    status = ResultStatus.PROCESSING,
                                    title = result.data.title?.let { Text.constant(it) },
                                    subtitle = result.data.description?.let { Text.constant(it) }
                                )
                            }
                        }

                    }

                    // Runs the side effects for the same status. Example: confirm returns SUCCESS
                    // with operationId "op1". The screen shows PROCESSING and polling starts for
                    // "op1". If polling then emits PROCESSING and then SUCCESS, both are reported,
                    // and only the SUCCESS emission refreshes the balance and notifies the
                    // receiver.
                    when (result.data.resultStatus) {
                        ResultStatus.TIMEOUT -> {
                            balanceUpdater.updateBalance()
                            // A confirm TIMEOUT tells the receiver PENDING, not FAIL, even though
                            // the screen above shows FAILED. Clearing transferId means a later
                            // confirm sends no operation id.
                            resultReceiver.onResult(TransferResultReceiver.Result.PENDING)
                            updateState {
                                state.copy(transferId = null)
                            }
                        }
                        ResultStatus.FAILED,
                        ResultStatus.ERROR -> {
                            // Both statuses end the transfer as a failure: the balance is
                            // refreshed, the receiver gets FAIL, and the stored transfer id is
                            // dropped.
                            balanceUpdater.updateBalance()
                            resultReceiver.onResult(TransferResultReceiver.Result.FAIL)
                            updateState {
                                state.copy(transferId = null)
                            }
                        }
                        ResultStatus.PROCESSING,
                        ResultStatus.SUCCESS -> {
                            // This operation id comes from the confirm reply. It is not the one
                            // kept in state.transferId, and the polling stream needs it.
                            val operationId = result.data.operationId
                            if (operationId != null) {
                                resultJob?.cancel()
                                // Every emission of the stream is handled in order until the
                                // stream ends or resultJob is cancelled by a newer confirm.
                                resultJob = viewModelScope.launch {
                                    interactor.callGetResult(transferId = operationId)
                                        .collect { resultState ->
                                            when (resultState) {
                                                is BanksResult.Failure -> {
                                                    // A failure of the polling stream counts as a failed
                                                    // transfer. Only the status changes, so the title
                                                    // and subtitle from the confirm reply stay on
                                                    // screen.
                                                    balanceUpdater.updateBalance()
                                                    reportResult(ResultStatus.FAILED)
                                                    resultReceiver.onResult(
                                                        TransferResultReceiver.Result.FAIL
                                                    )
                                                    updateState {
                                                        state.copy(
                                                            status = ResultStatus.FAILED,
                                                        )
                                                    }
                                                }

                                                is BanksResult.Success -> {
                                                    // Every emission is reported, so a stream that
                                                    // repeats PROCESSING sends one event for each
                                                    // repeat.
                                                    reportResult(resultState.data.resultStatus)
                                                    when (resultState.data.resultStatus) {
                                                        // Unlike the confirm branch, a polled TIMEOUT keeps
                                                        // TIMEOUT as the screen status, and the receiver
                                                        // gets PENDING.
                                                        ResultStatus.TIMEOUT -> {
                                                            balanceUpdater.updateBalance()
                                                            resultReceiver.onResult(
                                                                TransferResultReceiver.Result.PENDING
                                                            )
                                                            updateState {
                                                                state.copy(
                                                                    status = resultState.data.resultStatus
                                                                )
                                                            }
                                                        }
                                                        ResultStatus.SUCCESS -> {
                                                            // The balance is refreshed and the receiver is told
                                                            // SUCCESS before resultInfo is checked, so both
                                                            // happen whether or not the success payload has
                                                            // info.
                                                            balanceUpdater.updateBalance()
                                                            resultReceiver.onResult(
                                                                TransferResultReceiver.Result.SUCCESS
                                                            )
                                                            val info =
                                                                resultState.data.resultInfo
                                                            // With info, the screen switches to the final result
                                                            // page and its details. The title and subtitle come
                                                            // from that info, and a null subtitle becomes empty
                                                            // text.
                                                            if (info != null) {
                                                                updateState {
                                                                    state.copy(
                                                                        info = info,
                                                                        status = resultState.data.resultStatus,
                                                                        details = resultState.data.details,
                                                                        title = Text.constant(info.title),
                                                                        subtitle = Text.constant(info.subtitle.orEmpty())
                                                                    )
                                                                }
                                                            } else {
                                                                // Without resultInfo, the screen shows FAILED with
                                                                // no title or subtitle, while the info and details
                                                                // already in state are kept.
                                                                updateState {
                                                                    state.copy(
                                                                        status = ResultStatus.FAILED,
                                                                        title = null,
                                                                        subtitle = null
                                                                    )
                                                                }
                                                            }
                                                        }
                                                        // An intermediate status refreshes nothing and
                                                        // notifies no one. It keeps the old result page when
                                                        // no new info arrives. The title and subtitle become
                                                        // null in that case, because both come only from
                                                        // resultInfo.
                                                        ResultStatus.PROCESSING -> {
                                                            updateState {
                                                                state.copy(
                                                                    info = resultState.data.resultInfo
                                                                        ?: state.info,
                                                                    status = resultState.data.resultStatus,
                                                                    title = resultState.data.resultInfo?.title?.let { Text.constant(it) },
                                                                    subtitle = resultState.data.resultInfo?.subtitle?.let { Text.constant(it) }
                                                                )
                                                            }
                                                        }
                                                        // Handled like PROCESSING for the displayed page,
                                                        // plus a balance refresh and a FAIL sent to the
                                                        // receiver.
                                                        ResultStatus.FAILED -> {
                                                            balanceUpdater.updateBalance()
                                                            resultReceiver.onResult(
                                                                TransferResultReceiver.Result.FAIL
                                                            )
                                                            updateState {
                                                                state.copy(
                                                                    info = resultState.data.resultInfo
                                                                        ?: state.info,
                                                                    status = resultState.data.resultStatus,
                                                                    title = resultState.data.resultInfo?.title?.let { Text.constant(it) },
                                                                    subtitle = resultState.data.resultInfo?.subtitle?.let { Text.constant(it) }
                                                                )
                                                            }
                                                        }
                                                        // Only the status changes here, so the page, title
                                                        // and subtitle from earlier state stay as they were.
                                                        ResultStatus.ERROR -> {
                                                            balanceUpdater.updateBalance()
                                                            resultReceiver.onResult(
                                                                TransferResultReceiver.Result.FAIL
                                                            )
                                                            updateState {
                                                                state.copy(
                                                                    status = resultState.data.resultStatus
                                                                )
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                }
                            } else {
                                // This path is taken when the server answered PROCESSING or
                                // SUCCESS, yet the transfer is still reported and shown as FAILED.
                                // The title and description come from the confirm reply.
                                reportResult(ResultStatus.FAILED)
                                // не смогли получить operation_id, сразу считаем транзакцию упавшей
                                balanceUpdater.updateBalance()
                                resultReceiver.onResult(
                                    TransferResultReceiver.Result.FAIL
                                )
                                updateState {
                                    state.copy(
                                        status = ResultStatus.FAILED,
                                        transferId = null,
                                        title = result.data.title?.let { Text.constant(it) },
                                        subtitle = result.data.description?.let { Text.constant(it) }
                                    )
                                }
                            }
                        }
                    }
                }

                is Outcome.Failure -> {
                    // The request itself failed. There is no balance refresh here, unlike the
                    // other failure branches. The title is always set from the outcome, and its
                    // url becomes actionUrl, which onActionClick opens.
                    reportResult(ResultStatus.FAILED)
                    resultReceiver.onResult(TransferResultReceiver.Result.FAIL)
                    updateState {
                        state.copy(
                            status = ResultStatus.FAILED,
                            transferId = null,
                            title = Text.constant(result.title),
                            subtitle = result.description?.let { Text.constant(it) },
                            actionUrl = result.url
                        )
                    }
                }
                is Outcome.TwoFactor -> {
                    // The transfer id is stored before navigating, so the next callConfirm, with
                    // the verification token, sends it as the operation id and continues the same
                    // transfer.
                    updateState {
                        state.copy(transferId = result.transferId)
                    }
                    twoFactorScreenNavigate(url = result.url)
                }
                else -> Unit
            }
        }
    }

    // Creates a view model bound to one set of screen params. These fix the initial result page
    // and which analytics branch callConfirm and reportResult take.
    interface Factory {
        fun create(arguments: TransferMainResultScreenParams): TransferMainResultViewModel
    }
}
