/*
 * Runs the auto top-up settings screen: it loads settings for one agreement, keeps the user's
 * choices in AutoTopupSetupState, checks them and saves them. loadData puts the loaded entity and
 * per-type amount and threshold strings into state. updateInputState and selectPaymentMethod
 * change that state, and selectPaymentMethod also pushes a validation request to the interactor,
 * whose answers come back through the subscription set up in init. saveAutoTopup validates,
 * reports analytics, calls the interactor and then navigates onward, opens a second-factor screen
 * or shows a snackbar. Persisting and saving do nothing until loadData has stored Data, and
 * one-off UI reactions go out as Action side effects.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.setup

import analytics.AutoTopupAnalyticsInteractor
import analyticsparams.paymentMethodParams
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.feature.autotopup.internal.domain.AutoTopupSetupInteractor
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupInputType
import com.yandex.bank.feature.autotopup.internal.domain.entities.AutoTopupSetupEntity
import com.yandex.bank.feature.autotopup.internal.domain.entities.getSelectedAmountInputByType
import com.yandex.bank.feature.autotopup.internal.domain.entities.getSelectedType
import com.yandex.bank.feature.transfer.api.TransferSelectedBankEntity
import com.yandex.bank.feature.autotopup.internal.domain.entities.findAmountInput
import dependencies.AutoTopupNavigationHelper
import storage.CommonStorage
import deeplinks.LocalDeeplinkResolver
import dependencies.SecondFactorScreenProvider
import com.yandex.bank.core.mvp.SideEffect
import kotlinx.coroutines.launch
import logging.reportError
import navigation.Router
import paymentmethods.PaymentMethodEntity as PaymentMethod
import requests.AutoTopupRequestEntity
import requests.SaveRequestEntity
import requests.ValidationRequestEntity
import results.BanksResult
import results.SaveResult
import ru.yandex.mobile.gasstations.R
import setupstate.AutoTopupSetupState
import setupstate.AutoTopupSetupViewState
import setupstate.AutoTopupSetupViewStateMapper
import setupstate.Loadable
import setupstate.ValidationResult

/**
 * State starts as an empty AutoTopupSetupState. params supplies the agreement id, auto top-up id,
 * type, amount and threshold that loadData passes to the interactor.
 */
internal class AutoTopupSetupViewModel(
    val params: AutoTopupSetupParams,
    private val router: Router,
    private val context: Context,
    private val secondFactorScreenProvider: SecondFactorScreenProvider,
    private val localDeeplinkResolver: LocalDeeplinkResolver,
    private val autoTopupNavigationHelper: AutoTopupNavigationHelper,
    private val analyticsInteractor: AutoTopupAnalyticsInteractor,
    private val commonStorage: CommonStorage,
    mapper: AutoTopupSetupViewStateMapper,
    interactorFactory: AutoTopupSetupInteractor.Factory,
) : BaseViewModel<AutoTopupSetupViewState, AutoTopupSetupState>({ AutoTopupSetupState() }, mapper) {

    // Cleared every time onBankSelected runs, even when no bank comes back.
    private var pendingBankSelection: Boolean = false
    // Declared before the init block on purpose, because Kotlin runs initializers in order and
    // init subscribes to this interactor right away.
    private val interactor = interactorFactory.create(viewModelScope)

    init {
        // A failed Result is ignored. A successful one always replaces validationErrors, so an
        // empty error set clears errors shown earlier, while analytics fire only when some field
        // has an error.
        interactor.subscribeOnValidationResults {
            it.getOrNull()?.let { errors ->
                val entity = getState().entityState.dataOrNull()
                // Null while settings are not loaded, and then no autotopup_type key goes into the
                // event.
                val autoTopupType = entity?.getSelectedType(getState().selectedType)
                if (errors.fields.isNotEmpty()) {
                    val reporter = analyticsInteractor.reporter
                    // Only the first message for each input type is reported; with two AMOUNT
                    // errors, only the first one's text is sent.
                    val amountError = errors.fields.firstOrNull { field ->
                        field.type == AutoTopupInputType.AMOUNT
                    }?.message
                    val thresholdError = errors.fields.firstOrNull { field ->
                        field.type == AutoTopupInputType.THRESHOLD
                    }?.message
                    val analyticsType = analyticsInteractor.typeOf(autoTopupType)
                    // Keys are added only for non-null values, since the map holds non-null Any;
                    // at most three keys exist, which matches the initial capacity.
                    val eventParams = LinkedHashMap<String, Any>(3)
                    if (amountError != null) {
                        eventParams["amount_error"] = amountError
                    }
                    if (thresholdError != null) {
                        eventParams["threshold_error"] = thresholdError
                    }
                    if (analyticsType != null) {
                        eventParams["autotopup_type"] = analyticsType
                    }
                    reporter.eventReporter.reportEvent("auto_topup.settings.validation_error", eventParams)
                }
                updateState {
                    copy(validationErrors = errors)
                }
            }
        }

        // Closing the deeplink sheet also clears isSaving, so the screen does not stay in its
        // saving state once that flow is dropped.
        localDeeplinkResolver.setOnDismissListener {
            hideBottomSheet()
            updateState { copy(isSaving = false) }
        }

        // A refresh from the deeplink flow reloads everything and resets state from the server
        // through loadData.
        localDeeplinkResolver.setOnRefreshListener {
            viewModelScope.launch { loadData() }
        }
    }

    // Returns null only when validation fails; the caller then stops its save. A Valid result uses
    // the server's returned amounts and threshold, and NotRequired keeps the local values. The
    // payment method always comes from the argument, and the type is read again from state.
    private suspend fun validateFields(
        entity: AutoTopupSetupEntity,
        selectedPaymentMethod: PaymentMethod?
    ): SaveRequestEntity? {
        val requestEntity = ValidationRequestEntity(
            entity.agreementId,
            getState().selectedAmount(),
            getState().selectedThreshold(),
            getState().selectedPaymentMethod,
            entity.getSelectedType(getState().selectedType)
        )

        val validationInfo = when (val validationResult = interactor.getValidationRequestState(requestEntity)) {
            is ValidationResult.Valid -> validationResult.request

            is ValidationResult.Invalid -> {
                updateState { copy(isSaving = false) }
                // Only the failing input types are sent, in error order, e.g. an AMOUNT error then
                // a THRESHOLD error gives [AMOUNT, THRESHOLD].
                emitSideEffect(Action.ShakeInput(validationResult.errors.map { it.type }))
                return null
            }

            ValidationResult.NotRequired -> requestEntity
        }

        return SaveRequestEntity(
            validationInfo.agreementId,
            validationInfo.amount,
            validationInfo.threshold,
            selectedPaymentMethod,
            entity.getSelectedType(getState().selectedType)
        )
    }

    // Loading is set before the coroutine starts, so the screen switches state at once. Each
    // handled outcome below ends in Data or Error.
    fun loadData() {
        updateState {
            copy(entityState = Loadable.Loading)
        }
        viewModelScope.launch {
            analyticsInteractor.reporter.eventReporter.reportEvent("auto_topup.settings.initiated", null)
            interactor.getAutoTopupData(
                params.agreementId,
                params.autoTopupId,
                params.type,
                params.amount,
                params.threshold
            ).onSuccess { result ->
                if (result is BanksResult.Success) {
                    val entity = result.value
                    // Settings with no types are treated as an error with no cause, because
                    // selectedType and the per-type lists below need at least one type.
                    if (entity.typeSettings.isEmpty()) {
                        reportError("[auto_topup] empty auto topup settings")
                        analyticsInteractor.report("empty auto topup settings")
                        updateState {
                            copy(entityState = Loadable.Error(null))
                        }
                    } else {
                        analyticsInteractor.reporter.reportAutoTopupSettingsLoaded(
                            AppAnalyticsReporter.AutoTopupSettingsLoadedResult.OK,
                            null,
                            entity.getSelectedAmountInputByType(AutoTopupInputType.AMOUNT).defaultAmount.toPlainString(),
                            entity.getSelectedAmountInputByType(AutoTopupInputType.THRESHOLD).defaultAmount.toPlainString(),
                            paymentMethodParams(entity.selectedPaymentMethod),
                            analyticsInteractor.typeOf(entity.getSelectedType(null)),
                            entity.autoFundData?.let { analyticsInteractor.momentOf(it.enabled) },
                        )
                        // The loaded method replaces any payment method chosen earlier; each type's fields start
                        // from the amounts the server proposes.
                        updateState {
                            // indexOfFirst returns -1 when no type is flagged selected, and
                            // coerceAtLeast turns that into 0, the first type. amounts and
                            // thresholds hold one entry per type, in the order of typeSettings.
                            copy(
                                entityState = Loadable.Data(entity),
                                selectedPaymentMethod = entity.selectedPaymentMethod,
                                selectedType = entity.typeSettings.indexOfFirst { it.selected }.coerceAtLeast(0),
                                amounts = entity.typeSettings.map { it.findAmountInput(AutoTopupInputType.AMOUNT).defaultAmount.toPlainString() },
                                thresholds = entity.typeSettings.map { it.findAmountInput(AutoTopupInputType.THRESHOLD).defaultAmount.toPlainString() },
                            )
                        }
                    }
                } else if (result is BanksResult.Failure) {
                    // A server-side failure is kept as the Error payload, so the screen gets the
                    // BanksResult itself; a thrown error is stored as the Throwable below.
                    analyticsInteractor.report(result.message)
                    updateState {
                        copy(entityState = Loadable.Error(result))
                    }
                    reportError(
                        "failed to load autoTopup settings",
                        additionalInfo = "error: ${result.message}, description: ${result.description}"
                    )
                }
            }.onFailure { error ->
                reportError("[auto_topup] failed to load autoTopup settings", error)
                analyticsInteractor.report(error.message)
                updateState {
                    copy(entityState = Loadable.Error(error))
                }
            }
        }
    }

    // A null bank means nothing was chosen, so the current payment method stays as it is.
    fun onBankSelected(bank: TransferSelectedBankEntity?) {
        pendingBankSelection = false
        if (bank == null) {
            return
        }

        // The bank's light logo stands for it.
        val bankPaymentMethod = PaymentMethod.SbpBank(
            bank.bankId,
            bank.bankId,
            bank.bankName,
            bank.logo?.lightUrl,
            bank.bankName,
        )
        // The title is replaced by a localized string that contains the bank name.
        // selectPaymentMethod then reports the change, stores it and revalidates.
        selectPaymentMethod(
            bankPaymentMethod.copy(
                title = context.getString(
                    R.string.bank_sdk_deposit_deposit_payment_method_prefix,
                    bank.bankName,
                )
            )
        )
    }

    // secondFactorResultPayload is passed unchanged to interactor.saveAutoTopup. Does nothing
    // while settings are not loaded.
    fun saveAutoTopup(secondFactorResultPayload: String?) {
        val entity = getState().entityState.dataOrNull() ?: return

        val paymentMethod = getState().selectedPaymentMethod
        // With no payment method, a generic snackbar and NoOp are emitted and isSaving is never
        // set.
        if (paymentMethod == null) {
            showSaveError(null)
            emitSideEffect(Action.NoOp)
            return
        }
        // Set before the coroutine starts. The invalid-validation path and each save outcome
        // handled below clear it again.
        updateState {
            copy(isSaving = true)
        }
        viewModelScope.launch {
            val requestEntity = validateFields(
                entity,
                paymentMethod,
            ) ?: return@launch

            val autoTopupType = entity.getSelectedType(getState().selectedType)
            val momentOfPayment = getState().momentOfPayment
            val reporter = analyticsInteractor.reporter
            val amount = requestEntity.amount
            val threshold = requestEntity.threshold
            val paymentMethodParams = paymentMethodParams(requestEntity.paymentMethod)
            val analyticsType = analyticsInteractor.typeOf(autoTopupType)
            // moment_of_payment is sent only when the user set a moment.
            val moment = if (momentOfPayment != null) analyticsInteractor.momentOf(momentOfPayment) else null
            // Up to five keys; payment_method is always present, and the others are added only
            // when non-null.
            val eventParams = LinkedHashMap<String, Any>(5)
            if (amount != null) {
                eventParams["amount"] = amount
            }
            if (threshold != null) {
                eventParams["threshold"] = threshold
            }
            eventParams["payment_method"] = paymentMethodParams
            if (analyticsType != null) {
                eventParams["autotopup_type"] = analyticsType
            }
            if (moment != null) {
                eventParams["moment_of_payment"] = moment
            }
            reporter.eventReporter.reportEvent("auto_topup.settings.save.initiated", eventParams)

            // The ViewModel itself is passed in, together with bankId and momentOfPayment read
            // from state at this point.
            interactor.saveAutoTopup(
                entity.agreementId,
                entity.autoTopupId,
                requestEntity,
                this@AutoTopupSetupViewModel,
                getState().bankId,
                getState().momentOfPayment,
                secondFactorResultPayload,
            ).onSuccess { result ->
                when (result) {
                    is SaveResult.Success -> {
                        // On success the request returned by the server, not the local one, goes
                        // to navigation. isNewAutoTopup is true when the loaded entity had no
                        // autoTopupId.
                        analyticsInteractor.reportSaveSucceeded(
                            requestEntity,
                            entity.getSelectedType(getState().selectedType),
                            getState().momentOfPayment
                        )
                        updateState { copy(isSaving = false) }
                        loadSetupRequestResult(
                            requestEntity = result.data,
                            isNewAutoTopup = entity.autoTopupId == null
                        )
                    }

                    is SaveResult.SecondFactorRequired -> {
                        // The second-factor screen is opened with the server token and the loaded
                        // screen title.
                        updateState { copy(isSaving = false) }
                        router.navigateTo(
                            secondFactorScreenProvider.createScreen(Text.from(entity.screenTitle), result.token)
                        )
                    }

                    is SaveResult.Denied -> {
                        // A denial shows the server's message in the snackbar.
                        analyticsInteractor.reportSaveFailed(
                            result.message,
                            entity.getSelectedType(getState().selectedType),
                            getState().momentOfPayment
                        )
                        updateState { copy(isSaving = false) }
                        showSaveError(result.message)
                        reportError("Saving auto topup - 2fa denied", additionalInfo = "entity: $result")
                    }
                }
            }.onFailure { error ->
                analyticsInteractor.reportSaveFailed(
                    error.message,
                    entity.getSelectedType(getState().selectedType),
                    getState().momentOfPayment
                )
                // A thrown error shows the generic resource text, not the exception message.
                updateState { copy(isSaving = false) }
                showSaveError(null)
                reportError("Error while saving auto topup", error)
            }
        }
    }

    // The navigation helper runs in its own viewModelScope coroutine, so this call returns at
    // once.
    private fun loadSetupRequestResult(
        requestEntity: AutoTopupRequestEntity,
        isNewAutoTopup: Boolean,
    ) {
        viewModelScope.launch {
            autoTopupNavigationHelper.handle(requestEntity, isNewAutoTopup)
        }
    }

    // Every change of method is reported, stored, then sent for validation through persistDraft.
    fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        val reporter = analyticsInteractor.reporter
        val paymentMethodParams = paymentMethodParams(paymentMethod)
        val eventParams = LinkedHashMap<String, Any>(1)
        eventParams["payment_method"] = paymentMethodParams
        reporter.eventReporter.reportEvent("auto_topup.settings.method_change", eventParams)
        updateState { copy(selectedPaymentMethod = paymentMethod) }
        persistDraft()
    }

    // Stores nothing itself: it only emits a ValidationRequestEntity with tryEmit, which does not
    // suspend. The answer reaches the subscription in init. Nothing is emitted until settings are
    // loaded and the selected index resolves to a type.
    fun persistDraft() {
        val agreementId = getState().entityState.dataOrNull()?.agreementId
        if (agreementId != null) {
            val entity = getState().entityState.dataOrNull()
            if (entity != null) {
                val autoTopupType = entity.getSelectedType(getState().selectedType)
                if (autoTopupType != null) {
                    interactor.validationEvents.tryEmit(
                        ValidationRequestEntity(
                            agreementId,
                            getState().selectedAmount(),
                            getState().selectedThreshold(),
                            getState().selectedPaymentMethod,
                            autoTopupType
                        )
                    )
                }
            }
        }
    }

    // A null error gives the generic save-error resource text; any other value is shown as given.
    fun showSaveError(error: String?) {
        emitSideEffect(
            Action.Snackbar(
                if (error != null) {
                    Text.from(error)
                } else {
                    Text.Resource(R.string.bank_sdk_auto_topup_snackbar_save_error)
                }
            )
        )
    }

    // Only the entry at selectedType changes, and null becomes an empty string. E.g. amounts
    // ["100","500"], selectedType 1 and value "700" give ["100","700"]. Before loading, the lists
    // are empty and nothing changes, and other input types are ignored.
    fun updateInputState(type: AutoTopupInputType, value: String?) {
        when (type) {
            AutoTopupInputType.AMOUNT -> updateState {
                copy(amounts = getState().amounts.mapIndexed { index, amount ->
                    if (index == getState().selectedType) (value ?: "") else amount
                })
            }

            AutoTopupInputType.THRESHOLD -> updateState {
                copy(thresholds = getState().thresholds.mapIndexed { index, threshold ->
                    if (index == getState().selectedType) (value ?: "") else threshold
                })
            }

            else -> Unit
        }
    }

    // Also called by the deeplink dismiss listener set in init.
    fun hideBottomSheet() {
        updateState {
            copy(bottomSheetItem = null)
        }
    }

    // One-off events for the view: a snackbar text, an empty event, or the list of inputs to
    // shake.
    sealed interface Action : SideEffect {
        data class Snackbar(val text: Text) : Action
        /**
         * Emitted together with the snackbar when saving stops for want of a payment method.
         */
        object NoOp : Action
        data class ShakeInput(val types: List<AutoTopupInputType>) : Action
    }

    // Builds a ViewModel for the given params; no other constructor argument is part of this
    // signature.
    interface Factory {
        fun create(params: AutoTopupSetupParams): AutoTopupSetupViewModel
    }
}
