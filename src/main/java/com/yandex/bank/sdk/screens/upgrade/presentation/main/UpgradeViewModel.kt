/*
 * Keeps the form screen's State and maps it to an UpgradeViewState through toViewState. Data
 * arrives from two sides. createApplication loads the server's application and seeds the shared
 * form holder, and the holder's flow is collected back into State.form, so edits made on field
 * screens reach this screen. onSubmit checks every field, sends the form, then asks for the
 * application's status every second until the server decides. A failure at any of these steps
 * clears the submitting flag and shows a snackbar.
 */
package com.yandex.bank.sdk.screens.upgrade.presentation.main

import androidx.lifecycle.viewModelScope
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.sdk.common.entities.ApplicationStatusEntity
import com.yandex.bank.sdk.navigation.ScenarioResultReceiver
import com.yandex.bank.sdk.screens.upgrade.domain.entities.FormHolder
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimpleIdFormFieldEntity
import com.yandex.bank.sdk.screens.upgrade.domain.entities.SimplifiedIdApplication
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeFormEntity
import com.yandex.bank.sdk.screens.upgrade.domain.entities.UpgradeRepository
import com.yandex.bank.sdk.screens.upgrade.domain.entities.WidgetEntity
import com.yandex.bank.sdk.screens.upgrade.domain.interactors.SimpleIdValidator
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.WidgetView
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.mvp.StateMapper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import navigation.Router
import navigation.Screen
import ru.yandex.mobile.gasstations.R

/**
 * The simplified identification form: the server's application with what it already knows, each field filled on
 * its own screen ([editScreen]) into the shared [formHolder], checked by [validator] and sent; the screen closes
 * once the server has identified the user.
 */
internal class UpgradeViewModel(
    private val repository: UpgradeRepository,
    private val validator: SimpleIdValidator,
    private val formHolder: FormHolder,
    private val router: Router,
    private val editScreen: (SimpleIdFormFieldEntity) -> Screen,
    private val openLink: (String) -> Unit,
    private val scenarioResultReceiver: ScenarioResultReceiver
) : BaseViewModel<UpgradeViewState, UpgradeViewModel.State>({ State() }, StateMapper { it.toViewState() }) {

    // loading starts as true because init calls retry at once; errors maps each invalid field to
    // its message, which may be null.
    data class State(
        val loading: Boolean = true,
        val error: Throwable? = null,
        val application: SimplifiedIdApplication? = null,
        val form: UpgradeFormEntity = UpgradeFormEntity.EMPTY,
        val errors: Map<SimpleIdFormFieldEntity, Text?> = emptyMap(),
        val submitting: Boolean = false
    )

    sealed interface UpgradeSideEffect : SideEffect {
        data class ShowSnackbar(val text: Text) : UpgradeSideEffect
        data class IncorrectFields(val entities: List<SimpleIdFormFieldEntity>) : UpgradeSideEffect
    }

    init {
        // Every write to the shared holder, whether from retry or from a field's edit screen, is
        // copied into State.form; nothing else sets that property.
        viewModelScope.launch { formHolder.state.collect { form -> updateState { copy(form = form) } } }
        retry()
    }

    fun retry() {
        // Clears any earlier error and shows loading before the request; a new call does not
        // cancel a request still running.
        setState(getState().copy(loading = true, error = null))
        viewModelScope.launch {
            // On success, the server's form replaces whatever the holder had before, including
            // values typed before a retry.
            repository.createApplication()
                .onSuccess { application ->
                    formHolder.state.value = application.form
                    updateState { copy(loading = false, application = application) }
                }
                .onFailure { updateState { copy(loading = false, error = it) } }
        }
    }

    /** The form is shown again, e.g. back from a field's screen: the server keeps it as a draft. */
    fun onViewCreated() {
        // Nothing is uploaded until an application exists, since the draft is sent under its id.
        val application = getState().application ?: return
        // The result is ignored: a failed draft upload changes neither the state nor the screen.
        viewModelScope.launch { repository.uploadDraft(application.applicationId, formHolder.state.value) }
    }

    fun onFormFieldClicked(field: SimpleIdFormFieldEntity) = router.navigateTo(editScreen(field))

    fun onUrlClicked(url: String) = openLink(url)

    fun onWidgetClicked(link: String) = openLink(link)

    fun onSubmit() {
        val state = getState()
        val application = state.application ?: return
        // Checks every field in sorted order and keeps only the invalid ones. For example, if only
        // BIRTHDAY fails, errors holds just BIRTHDAY with its message, and the side effect lists
        // [BIRTHDAY].
        val errors = SimpleIdFormFieldEntity.sorted
            .associateWith { validator.validateField(it, state.form.valueOf(it)) }
            .mapNotNull { (field, result) -> (result as? SimpleIdValidator.ValidationResult.Invalid)?.let { field to it.message } }
            .toMap()
        // Any invalid field stops the submission; the errors stay in State until a later submit
        // passes validation.
        if (errors.isNotEmpty()) {
            updateState { copy(errors = errors) }
            emitSideEffect(UpgradeSideEffect.IncorrectFields(errors.keys.toList()))
            return
        }
        // Setting submitting turns the send button off (see toViewState) before the request
        // starts.
        updateState { copy(errors = emptyMap(), submitting = true) }
        viewModelScope.launch {
            // Sends the form as it stood in the state read when submit was pressed.
            repository.submitForm(getToken(application.applicationId), application.applicationId, state.form)
                .onSuccess { awaitIdentification(application.applicationId) }
                .onFailure { fail(Text.Resource(R.string.bank_sdk_common_default_error)) }
        }
    }

    /** Asks for the application's status until the server decides it. */
    private suspend fun awaitIdentification(applicationId: String) {
        // Loops until the status is SUCCESS or FAILED, or a request fails; any other status waits
        // STATUS_INTERVAL_MS (1 s) and asks again, with no cap on attempts. It runs in
        // viewModelScope, so it stops when the view model is cleared.
        while (true) {
            // A failed status request ends the polling with the generic error, and submitting
            // returns to false so the user can send again.
            val status = repository.getSimplifiedIdApplicationStatus(applicationId).getOrElse {
                return fail(Text.Resource(R.string.bank_sdk_common_default_error))
            }
            when (status.status) {
                ApplicationStatusEntity.Status.SUCCESS -> {
                    // The scenario receiver gets the result before the screen leaves, on success
                    // and on failure alike.
                    scenarioResultReceiver.onAccountUpgradeResult(ScenarioResultReceiver.AccountUpgradeResult.SUCCESS)
                    return router.exit()
                }
                ApplicationStatusEntity.Status.FAILED -> {
                    scenarioResultReceiver.onAccountUpgradeResult(ScenarioResultReceiver.AccountUpgradeResult.FAIL)
                    // The snackbar shows the server's own title for the failure.
                    return fail(status.title)
                }
                else -> delay(STATUS_INTERVAL_MS)
            }
        }
    }

    // Every failure path ends here: the send button becomes usable again, and the message goes out
    // as a one-off side effect.
    private fun fail(text: Text) {
        updateState { copy(submitting = false) }
        emitSideEffect(UpgradeSideEffect.ShowSnackbar(text))
    }

    private companion object {
        const val STATUS_INTERVAL_MS = 1_000L

        /**
         * Rows follow sorted order, each with the form's value and either its error or an empty
         * text. Submit is enabled only while not submitting and when every field except
         * MIDDLE_NAME is non-blank; for example, a blank birthday with everything else filled
         * gives false.
         */
        fun State.toViewState() = UpgradeViewState(
            isLoading = loading,
            errorState = error?.let { ErrorView.State(it) },
            statusWidget = application?.widgets?.firstOrNull()?.toWidgetState(),
            fields = SimpleIdFormFieldEntity.sorted.map { field ->
                UpgradeFieldState(field, Text.Resource(field.title), field.inputType, form.valueOf(field), errors[field] ?: Text.Empty.EMPTY)
            },
            agreementText = application?.agreement?.let { Text.Constant(it) },
            isSubmitEnabled = !submitting && SimpleIdFormFieldEntity.sorted.all { it == SimpleIdFormFieldEntity.MIDDLE_NAME || form.valueOf(it).isNotBlank() },
            isSubmitting = submitting
        )

        /**
         * Only the first server widget is shown; missing theme colors fall back to the secondary
         * background and primary text attributes, and the widget's link becomes its action.
         */
        fun WidgetEntity.toWidgetState() = WidgetView.State(
            Text.Constant(title), description?.let { Text.Constant(it) }, button?.let { Text.Constant(it) }, null, null,
            themeColors?.background ?: ColorModel.Attr(R.attr.bankColor_background_secondary),
            themeColors?.titleTextColor ?: ColorModel.Attr(R.attr.bankColor_textIcon_primary),
            themeColors?.descriptionTextColor, themeColors?.delimiterColor, themeColors?.buttonTextColor, themeColors?.buttonColor,
            link, WidgetView.State.Type.INFO
        )
    }
}

/** What the form shows: its rows, the server's widget, the agreement and the send button. */
internal data class UpgradeViewState(
    val isLoading: Boolean,
    val errorState: ErrorView.State?,
    val statusWidget: WidgetView.State?,
    val fields: List<UpgradeFieldState>,
    val agreementText: Text?,
    val isSubmitEnabled: Boolean,
    val isSubmitting: Boolean
)

/** A row of the form: the field's [description], its [value] and what is wrong with it ([content]), if anything. */
internal data class UpgradeFieldState(
    val field: SimpleIdFormFieldEntity,
    val description: Text,
    val inputType: Int,
    val value: String,
    val content: Text,
    val enabled: Boolean = false,
    val showArrow: Boolean = true
)
