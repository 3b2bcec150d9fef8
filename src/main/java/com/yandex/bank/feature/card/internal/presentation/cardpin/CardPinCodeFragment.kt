/*
 * Shows a two-step card PIN screen: the user types a four-digit PIN, types it again to confirm,
 * and it is then submitted through the view model. Input from the on-screen number keypad is
 * turned into PinCodeState updates on the view model. The view model sends back
 * CardPinCodeViewState values, and render maps them to dot animations, hint texts and pages of a
 * two-child ViewSwitcher. A fragment result for the second-factor request is parsed and passed to
 * the view model. After success, the router is called.
 */
package com.yandex.bank.feature.card.internal.presentation.cardpin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.ViewSwitcher
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import chars.toDigit
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.fragmentParams
import com.yandex.bank.core.design.theme.ThemeUtils
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.widgets.common.PinCodeDotsView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import databinding.FragmentPinCreationBinding
import databinding.IncludePinDotsBinding
import keyboard.KeyboardState
import keyboard.KeyboardUtils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pin.PinCodeState
import ru.yandex.mobile.gasstations.R

internal class CardPinCodeFragment(
    private val viewModelFactory: CardPinCodeViewModel.Factory,
    private val secondFactorHelper: CardSecondFactorHelper,
) : BaseMvvmFragment<FragmentPinCreationBinding, CardPinCodeViewState, CardPinCodeViewModel>(
    viewModelClass = CardPinCodeViewModel::class.java,
) {

    /**
     * Inflates the layout and binds it by hand, checking each required child in a fixed order. The
     * subtitle and toolbar must exist but are not kept in the binding. On the first missing view
     * it throws a NullPointerException that names that view's resource.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentPinCreationBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_pin_creation, container, false)
        // Id of the required child view looked up last; reported if it is missing
        var missingId = R.id.dotsFirst
        val dotsFirstView = ViewBindings.findChildViewById<View>(view, R.id.dotsFirst)
        if (dotsFirstView != null) {
            val dotsFirst = IncludePinDotsBinding.bind(dotsFirstView)
            missingId = R.id.dotsSecond
            val dotsSecondView = ViewBindings.findChildViewById<View>(view, R.id.dotsSecond)
            if (dotsSecondView != null) {
                val dotsSecond = IncludePinDotsBinding.bind(dotsSecondView)
                missingId = R.id.keyboard
                val keyboard = ViewBindings.findChildViewById<NumberKeyboardView>(view, R.id.keyboard)
                if (keyboard != null) {
                    missingId = R.id.switcherDots
                    val switcherDots = ViewBindings.findChildViewById<ViewSwitcher>(view, R.id.switcherDots)
                    if (switcherDots != null) {
                        missingId = R.id.textSubtitle
                        if (ViewBindings.findChildViewById<TextView>(view, R.id.textSubtitle) != null) {
                            missingId = R.id.toolbar
                            if (ViewBindings.findChildViewById<ToolbarView>(view, R.id.toolbar) != null) {
                                return FragmentPinCreationBinding(
                                    view as ConstraintLayout,
                                    dotsFirst,
                                    dotsSecond,
                                    keyboard,
                                    switcherDots
                                )
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    /**
     * The listener is tied to this fragment's lifecycle and listens on the parent fragment manager
     * under the SET_PIN request key. Each result bundle is parsed by the helper, and the parsed
     * result is passed to the view model.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentFragmentManager.setFragmentResultListener(
            CardSecondFactorHelper.Request.SET_PIN.key,
            this,
        ) { _: String, bundle: Bundle ->
            secondFactorHelper.parseResultBundle(bundle) { parsedResult ->
                viewModelOf<CardPinCodeViewModel>().onSecondFactorParsed(parsedResult)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.dotsFirst.textPinDescription.setText(R.string.bank_sdk_card_pin_strength_hint)

        // setLines fixes each description at exactly three lines tall, so swapping between hints
        // of different lengths does not change the height of either page.
        binding.dotsFirst.textPinDescription.setLines(3)
        binding.dotsSecond.textPinDescription.setLines(3)

        // Appends the pressed digit to the PIN being entered or confirmed
        binding.keyboard.setOnCharPressed { char ->
            val viewModel = viewModelOf<CardPinCodeViewModel>()
            // Example of a full run: typing 1,2,3,4 while Entering goes "1", "12", "123", and then
            // "1234" reaches length 4, so the state becomes Confirmed("1234"). Once
            // Confirming("1234", ""), typing 1,2,3,5 ends at "1235", which differs from first, so
            // the state is Mismatch. Typing 1,2,3,4 instead submits "1234". Key presses in any
            // other state are ignored.
            val digit = char.toDigit()

            when (val state = viewModel.getState()) {
                is PinCodeState.Entering -> {
                    val newValue = state.value.appendDigit(digit)
                    viewModel.setState(
                        if (newValue.length == 4) {
                            PinCodeState.Confirmed(newValue)
                        } else PinCodeState.Entering(newValue)
                    )
                }
                is PinCodeState.Confirming -> {
                    val newValue = state.value.appendDigit(digit)
                    if (newValue.length == 4) {
                        if (state.first != newValue) {
                            viewModel.setState(PinCodeState.Mismatch)
                        } else {
                            // The PIN is only submitted when the second entry equals the first,
                            // character for character, at length 4.
                            viewModel.submitPin(newValue, null, null)
                        }
                    } else {
                        viewModel.setState(state.copy(value = newValue))
                    }
                }
                else -> Unit
            }
        }
        // Removes the last digit only while entering or confirming. On an empty value dropLast
        // leaves it empty. In any other state nothing is written, so no state change is pushed.
        binding.keyboard.setOnKeyBackspacePressed {
            val viewModel = viewModelOf<CardPinCodeViewModel>()
            val newState = when (val state = viewModel.getState()) {
                is PinCodeState.Entering -> PinCodeState.Entering(state.value.dropLast(1))
                is PinCodeState.Confirming -> state.copy(value = state.value.dropLast(1))
                else -> null
            }
            newState?.let { viewModel.setState(it) }
        }
    }

    override fun render(viewState: CardPinCodeViewState) {
        when (viewState) {
            is CardPinCodeViewState.Input -> {
                // Picks which dots view receives the input and moves the switcher to its page.
                // FIRST uses child 0 and SECOND uses child 1.
                val pinCodeDotsView = when (viewState.step) {
                    CardPinCodeViewState.InputStep.FIRST -> {
                        // With only two children, showNext from child 1 wraps to child 0. It
                        // slides in from the left, the reverse of the forward transition. Clearing
                        // the second dots means a new confirmation starts empty.
                        if (binding.switcherDots.displayedChild != DEFAULT_INDEX) {
                            binding.switcherDots.setInAnimation(
                                AnimationUtils.loadAnimation(
                                    requireContext(),
                                    R.anim.bank_sdk_anim_pin_slide_in_left
                                )
                            )
                            binding.switcherDots.setOutAnimation(
                                AnimationUtils.loadAnimation(
                                    requireContext(),
                                    R.anim.bank_sdk_anim_pin_slide_out_right
                                )
                            )
                            binding.switcherDots.showNext()
                        }
                        (binding.dotsSecond.dots as PinCodeDotsView).reset()
                        binding.dotsFirst.dots as PinCodeDotsView
                    }
                    CardPinCodeViewState.InputStep.SECOND -> {
                        binding.dotsSecond.textPinDescription.setText(R.string.bank_sdk_card_pin_repeat_hint)
                        showPreviousPage()
                        binding.dotsSecond.dots as PinCodeDotsView
                    }
                }
                // This callback moves a Confirmed state to Confirming. It keeps the finished first
                // PIN as first and starts an empty value. It does nothing in any other state.
                pinCodeDotsView.setInput(viewState.input) {
                    val viewModel = viewModelOf<CardPinCodeViewModel>()
                    val confirmed = viewModel.getState()
                    if (confirmed is PinCodeState.Confirmed) {
                        viewModel.setState(PinCodeState.Confirming(confirmed.value, ""))
                    }
                }
                // When the dots view takes focus, the system soft keyboard is hidden if it is
                // showing, since digits come from the keypad in the layout.
                if (pinCodeDotsView.requestFocus()) {
                    if (KeyboardUtils.getKeyboardState(requireActivity()) == KeyboardState.Shown.Soft) {
                        KeyboardUtils.hideKeyboard(pinCodeDotsView)
                    }
                }
            }
            // Both hints show the mismatch text. After the error animation on the confirmation
            // dots, the coroutine waits 500 ms and then restarts from an empty Entering state. It
            // runs in the fragment's lifecycleScope.
            CardPinCodeViewState.Mismatch -> {
                binding.dotsFirst.textPinDescription.setText(R.string.bank_sdk_card_pin_different_pins_hint)
                binding.dotsSecond.textPinDescription.setText(R.string.bank_sdk_card_pin_different_pins_hint)
                (binding.dotsSecond.dots as PinCodeDotsView).animateError {
                    lifecycleScope.launch {
                        delay(500)
                        viewModelOf<CardPinCodeViewModel>().setState(PinCodeState.Entering(""))
                    }
                }
                (binding.dotsFirst.dots as PinCodeDotsView).reset()
            }
            // Stays on or moves to the confirmation page and marks its dots as successful. The
            // first-page dots are cleared.
            CardPinCodeViewState.Success -> {
                showPreviousPage()

                binding.dotsFirst.textPinDescription.setText(R.string.bank_sdk_card_pin_success_confirm_hint)
                binding.dotsSecond.textPinDescription.setText(R.string.bank_sdk_card_pin_success_confirm_hint)
                (binding.dotsSecond.dots as PinCodeDotsView).markSuccess()
                (binding.dotsFirst.dots as PinCodeDotsView).reset()
            }
            // Shows the set hint in the positive theme color. After the success animation, the
            // coroutine waits 500 ms before telling the router. It runs in the view's lifecycle
            // scope, so it is cancelled if the view is destroyed first.
            CardPinCodeViewState.SuccessfullySet -> {
                showPreviousPage()

                binding.dotsSecond.textPinDescription.setText(R.string.bank_sdk_card_pin_successfully_set_hint)
                binding.dotsSecond.textPinDescription.setTextColor(ThemeUtils.resolveColor(requireContext(), R.attr.bankColor_textIcon_positive))
                (binding.dotsSecond.dots as PinCodeDotsView).animateSuccess {
                    viewLifecycleOwner.lifecycleScope.launch {
                        delay(500)
                        viewModelOf<CardPinCodeViewModel>().router.onSuccess()
                    }
                }
            }
            // On a server error both hints show the error text. Entry restarts at an empty
            // Entering state as soon as the error animation callback runs, with no extra delay.
            CardPinCodeViewState.Error -> {
                binding.dotsFirst.textPinDescription.setText(R.string.bank_sdk_card_pin_server_error_hint)
                binding.dotsSecond.textPinDescription.setText(R.string.bank_sdk_card_pin_server_error_hint)
                (binding.dotsSecond.dots as PinCodeDotsView).animateError {
                    viewModelOf<CardPinCodeViewModel>().setState(PinCodeState.Entering(""))
                }
                (binding.dotsFirst.dots as PinCodeDotsView).reset()
            }
        }
    }

    /**
     * Builds the view model from the screen parameters carried in the fragment arguments.
     */
    override fun createViewModel(): CardPinCodeViewModel {
        return viewModelFactory.create(fragmentParams<CardPinScreenParams>())
    }

    /**
     * Moves to the confirmation page (child 1) only if it is not already shown. From child 0,
     * showPrevious wraps to child 1 with a right-to-left slide. Calling it again leaves the
     * switcher and its animations as they are.
     */
    fun showPreviousPage() {
        if (binding.switcherDots.displayedChild != 1) {
            binding.switcherDots.setInAnimation(
                AnimationUtils.loadAnimation(
                    requireContext(),
                    R.anim.bank_sdk_anim_pin_slide_in_right
                )
            )
            binding.switcherDots.setOutAnimation(
                AnimationUtils.loadAnimation(
                    requireContext(),
                    R.anim.bank_sdk_anim_pin_slide_out_left
                )
            )
            binding.switcherDots.showPrevious()
        }
    }

    companion object {
        /**
         * Child index of the first-entry page in switcherDots.
         */
        private const val DEFAULT_INDEX = 0
    }
}
