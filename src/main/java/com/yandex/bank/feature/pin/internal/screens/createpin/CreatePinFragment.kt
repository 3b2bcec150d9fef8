/*
 * Drives a two-page PIN creation screen: the user types a code on the first page, repeats it on
 * the second, and matching codes are sent while mismatches or too-simple codes become error
 * stages. Key presses are handled here by copying and replacing the view model's state directly,
 * checking for simple codes, page changes and the final comparison. render turns each
 * CreatePinViewState back into the switcher page, dot rows, hint, loading and error views.
 * Accessibility announcements track the filled dot count across renders through a fragment field.
 * The view model comes from an injected factory fed with screen parameters read from the fragment
 * arguments.
 */
package com.yandex.bank.feature.pin.internal.screens.createpin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ViewSwitcher
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.argsLazy
import com.yandex.bank.core.utils.ext.view.setTextColorRes
import com.yandex.bank.feature.pin.api.entities.PinScenario
import com.yandex.bank.feature.pin.internal.domain.PinState
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.PinCodeDotsView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.bottomsheet.showExitConfirmation
import com.yandex.bank.widgets.common.communication.CommunicationFullScreenView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import databinding.CreatePinBinding
import dots.bindDots
import ru.yandex.mobile.gasstations.R
import screen.BackPressHandler
import screen.ScreenInitializer
import screen.TaskExecutor
import com.yandex.bank.feature.card.internal.presentation.cardpin.appendDigit
import utils.toDigit
import viewstate.CreatePinViewState
import viewstate.ErrorState

internal class CreatePinFragment(private val presenterFactory: CreatePinViewModel.Factory) :
    BaseMvvmFragment<CreatePinViewModel, CreatePinViewState, CreatePinBinding>(
        viewModelClass = CreatePinViewModel::class.java
    ),
    BackPressHandler,
    TaskExecutor,
    ScreenInitializer {

    /**
     * Filled-dot count last spoken to accessibility services; starting at 0 keeps the first render
     * of an empty code silent and lets render speak only when the count really changes.
     */
    private var lastAnnouncedCount = 0
    /**
     * Read lazily from the fragment arguments, so it must not be touched before arguments are set;
     * createViewModel is where it is consumed.
     */
    private val screenParams by argsLazy<CreatePinScreenParams>()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): CreatePinBinding {
        // Inflated without attaching to the container; the root must be a ConstraintLayout because
        // the binding constructor below casts it.
        val view = inflater.inflate(R.layout.bank_sdk_screen_pin_input, container, false)

        // Looks up a required child view and fails with its resource name when it is absent
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: " + view.resources.getResourceName(id)
                )

        // Every listed child is required, so a layout missing any of them fails binding creation
        // with that view's resource name in the message.
        val codeInputSwitcher = requireChild<ViewSwitcher>(R.id.codeInputSwitcher)
        val dotsFirst = requireChild<PinCodeDotsView>(R.id.dotsFirst)
        val dotsSecond = requireChild<PinCodeDotsView>(R.id.dotsSecond)
        val errorView = requireChild<ErrorView>(R.id.errorView)
        val fullScreenView = requireChild<CommunicationFullScreenView>(R.id.fullScreenView)
        val keyboard = requireChild<NumberKeyboardView>(R.id.keyboard)
        val pinEnterElements = requireChild<Group>(R.id.pinEnterElements)
        val pinHintText = requireChild<AppCompatTextView>(R.id.pinHintText)
        val progressIndicator = requireChild<CircularProgressIndicator>(R.id.progressIndicator)
        val toolbar = requireChild<ToolbarView>(R.id.toolbar)
        return CreatePinBinding(
            view as ConstraintLayout,
            codeInputSwitcher,
            dotsFirst,
            dotsSecond,
            errorView,
            fullScreenView,
            keyboard,
            pinEnterElements,
            pinHintText,
            progressIndicator,
            toolbar
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each digit is placed in order: first into the first code, then into the second, and
        // nothing is accepted unless the stage is Input.
        binding.keyboard.setOnCharPressed { symbol ->
            val model = viewModel
            val digit = symbol.toDigit()
            if (model.state.stage == CreatePinState.Stage.Input) {
                // While the first code is incomplete the digit goes there and any earlier error is
                // cleared.
                if (!model.state.isFilled(0)) {
                    val typedState = model.state.copy(
                        firstPin = model.state.firstPin.appendDigit(digit),
                        error = null
                    )
                    // 1234 and four equal digits are rejected as too simple
                    val isSimplePin = (typedState.isFilled(0) && typedState.firstPin == "1234") ||
                        typedState.firstPin.count { it == typedState.firstPin.first() } == 4
                    // Example: typing 7,7,7,7 gives a count of 4 for '7' and sets SimplePin;
                    // 1,2,3,4 matches the fixed check once the first code is filled; 1,2,3 passes
                    // both checks and stays in Input.
                    model.state = if (isSimplePin) {
                        typedState.copy(stage = CreatePinState.Stage.Error.SimplePin)
                    } else {
                        typedState
                    }
                    // Checked on the state after this digit, so the repeat-code event for the
                    // active scenario fires whenever that state is on page 1; scenarios not listed
                    // report nothing.
                    if (model.state.currentPage == 1) {
                        val analytics = model.analytics
                        when (analytics.scenario) {
                            PinScenario.SETUP_PIN ->
                                analytics.metrics.reporter.reportEvent("setup_pin.show_repeat_code", null)
                            PinScenario.FORGOT_PIN ->
                                analytics.metrics.reporter.reportEvent("forgot_pin.show_repeat_code", null)
                            PinScenario.REISSUE_PIN ->
                                analytics.metrics.reporter.reportEvent("reissue_pin.show_repeat_code", null)
                            PinScenario.CHANGE_PIN ->
                                analytics.metrics.reporter.reportEvent("change_pin.show_repeat_code", null)
                            else -> Unit
                        }
                    }
                } else if (!model.state.isFilled(1)) {
                    // Second-code digits are accepted only once the first code is complete and
                    // until the second one is filled.
                    model.state = model.state.copy(secondPin = model.state.secondPin.appendDigit(digit))
                    // The comparison runs once, on the digit that completes the second code.
                    if (model.state.isFilled(1)) {
                        val filledState = model.state
                        // Equal codes move to SendingCode before sendCode is called; e.g. 2580
                        // then 2580 sends, while 2580 then 2581 becomes CodesMismatch.
                        if (filledState.firstPin == filledState.secondPin) {
                            model.state = model.state.copy(stage = CreatePinState.Stage.Processing.SendingCode)
                            model.sendCode()
                        } else {
                            model.state = model.state.copy(stage = CreatePinState.Stage.Error.CodesMismatch)
                            val analytics = model.analytics
                            when (analytics.scenario) {
                                PinScenario.SETUP_PIN ->
                                    analytics.metrics.reporter.reportEvent("setup_pin.repeat_code_error", null)
                                PinScenario.FORGOT_PIN ->
                                    analytics.metrics.reporter.reportEvent("forgot_pin.repeat_code_error", null)
                                PinScenario.REISSUE_PIN ->
                                    analytics.metrics.reporter.reportEvent("reissue_pin.repeat_code_error", null)
                                PinScenario.CHANGE_PIN ->
                                    analytics.metrics.reporter.reportEvent("change_pin.repeat_code_error", null)
                                else -> Unit
                            }
                            // Reported in addition to the scenario-specific mismatch event above.
                            model.analytics.reportMismatch()
                        }
                    }
                }
            }
        }
        binding.keyboard.setOnKeyBackspacePressed(viewModel::removeSymbol)
        binding.errorView.setPrimaryButtonOnClickListener { viewModel.onPrimaryClick() }
        // The secondary action asks the user to confirm before the whole flow is closed.
        binding.errorView.setSecondaryButtonClickListener {
            showExitConfirmation { viewModel.flowController.close() }
        }
        binding.fullScreenView.setPrimaryButtonOnClickListener { viewModel.onPrimaryClick() }
        binding.errorView.changeVisibilityWithDelay = false
    }

    override fun createViewModel(): CreatePinViewModel {
        // The factory receives the parameters read from the fragment arguments.
        return presenterFactory.create(screenParams)
    }

    override fun render(viewState: CreatePinViewState) {
        // The switcher is animated only when it shows a different child than the state wants;
        // going back to page 0 slides in from the left, going to page 1 from the right.
        if (binding.codeInputSwitcher.displayedChild != viewState.currentPage) {
            val resId = if (viewState.currentPage == 0) {
                R.anim.bank_sdk_anim_pin_slide_in_left
            } else {
                R.anim.bank_sdk_anim_pin_slide_in_right
            }
            binding.codeInputSwitcher.inAnimation = AnimationUtils.loadAnimation(
                requireContext(),
                resId
            )
            binding.codeInputSwitcher.outAnimation = AnimationUtils.loadAnimation(
                requireContext(),
                if (viewState.currentPage == 0) {
                    R.anim.bank_sdk_anim_pin_slide_out_right
                } else R.anim.bank_sdk_anim_pin_slide_out_left
            )
            // A ViewSwitcher holds at most two children, so when the displayed child differs from
            // currentPage either call lands on the requested page; moving to page 1 also announces
            // the repeat hint.
            if (viewState.currentPage == 0) {
                binding.codeInputSwitcher.showNext()
            } else {
                binding.codeInputSwitcher.showPrevious()
                binding.codeInputSwitcher.announceForAccessibility(
                    getText(R.string.bank_sdk_card_pin_repeat_hint)
                )
            }
        }
        binding.toolbar.render { copy(title = viewState.title) }
        // Both dot rows report completion to onSuccess and let the view model wipe the error once
        // their wiping finishes.
        binding.dotsFirst.bindDots(
            viewState.firstCode,
            onSuccess = {
                viewModel.onSuccess()
            },
            onWipeFinished = viewModel::wipeError
        )
        binding.dotsSecond.bindDots(
            viewState.secondCode,
            onSuccess = {
                viewModel.onSuccess()
            },
            onWipeFinished = viewModel::wipeError
        )
        binding.pinHintText.setText(getText(viewState.pinHint.text))
        binding.pinHintText.setTextColorRes(viewState.pinHint.color)
        // Input elements are hidden while loading or while any error is shown, and the screen is
        // disabled for the same error condition.
        binding.pinEnterElements.isVisible = !viewState.isLoading && viewState.error is ErrorState.None
        binding.progressIndicator.isVisible = viewState.isLoading
        setEnabled(viewState.error is ErrorState.None)
        // For a non-None error exactly one of the two error views is made visible, chosen by its
        // presentation style.
        if (viewState.error is ErrorState.None) {
            binding.errorView.message = null
            binding.fullScreenView.isVisible = false
        } else {
            when (val presentationStyle = viewState.error.presentation) {
                is ErrorState.Presentation.FullScreen -> {
                    binding.fullScreenView.message = presentationStyle.appearance
                    binding.fullScreenView.isVisible = true
                    binding.errorView.isVisible = false
                }
                is ErrorState.Presentation.Inline -> {
                    binding.errorView.message = presentationStyle.appearance
                    binding.fullScreenView.isVisible = false
                    binding.errorView.isVisible = true
                }
            }
        }
        binding.dotsFirst.contentDescription = buildPinCountDescription(viewState, 0)
        binding.dotsSecond.contentDescription = buildPinCountDescription(viewState, 1)
        // Announcements follow the page being typed on: in NORMAL state only a change in the
        // filled count is spoken (e.g. 2 to 3 dots), while in any other state the hint text is
        // spoken on every render.
        val pinDots = if (viewState.currentPage == 0) viewState.firstCode else viewState.secondCode
        when (pinDots.state) {
            PinState.NORMAL -> {
                if (lastAnnouncedCount != pinDots.filledDots) {
                    lastAnnouncedCount = pinDots.filledDots
                    binding.codeInputSwitcher.announceForAccessibility(
                        buildPinCountDescription(viewState, viewState.currentPage)
                    )
                }
            }
            else -> {
                binding.codeInputSwitcher.announceForAccessibility(
                    getText(viewState.pinHint.text)
                )
            }
        }
        // Keys are disabled outside the Input stage, so processing and error stages receive no
        // digits.
        binding.keyboard.isEnabled = viewState.codeInputState is CreatePinState.Stage.Input
    }

    /**
     * Index 0 reads the first code and any other index the second; the count both selects the
     * plural form and fills the format argument, so 3 filled dots picks the form for 3 and inserts
     * 3.
     */
    private fun buildPinCountDescription(viewState: CreatePinViewState, index: Int): String {
        val count: Int
        if (index == 0) {
            count = viewState.firstCode.filledDots
        } else {
            count = viewState.secondCode.filledDots
        }
        return requireContext().resources.getQuantityString(
            R.plurals.bank_sdk_pin_pin_indicator_accessibility_announcer,
            count,
            count
        )
    }

    /**
     * Returns true, consuming the press, only when the flow allows closing and the screen
     * parameters ask to close on back; otherwise false leaves the press to other handlers.
     */
    override fun onBackPressed(): Boolean {
        val model = viewModel
        return if (model.flowController.canClose() && model.screenParams.closeOnBack) {
            model.flowController.close()
            true
        } else {
            false
        }
    }

    /**
     * No setup is needed for this screen when it is initialized.
     */
    override fun onInitialized() {
        // nop
    }
}
