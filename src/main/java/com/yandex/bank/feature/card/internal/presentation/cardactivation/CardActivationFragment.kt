/*
 * Shows the card activation screen, where the user types the remaining digits of a card number or
 * a CVV on an in-screen keyboard and then sees a progress, success or error result. The fragment
 * renders CardActivationViewState from its view model. Input states pick a cached PatternEditable
 * for the current field, bind an InputFormatter to the edit text, and swap between two
 * ConstraintSet layouts with an animated transition. Button clicks, second-factor fragment results
 * and polling retries go to the view model, and StatusWiggle side effects shake the status line.
 * View-bound helpers are dropped in onDestroyView, while the patterns and cached card texts stay
 * on the fragment.
 */
package com.yandex.bank.feature.card.internal.presentation.cardactivation

import activation.CardActivationInputWatcher
import activation.CardActivationSideEffect
import activation.CardActivationViewState
import activation.CardNumberPatterns
import activation.SecondFactorState
import activation.StatusStyle
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import animations.wiggle
import com.yandex.bank.core.formatter.InputFormatter
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.readParams
import com.yandex.bank.core.utils.bindImage
import com.yandex.bank.core.utils.ColorModel
import com.yandex.bank.core.utils.ext.view.bindTextColor
import com.yandex.bank.core.utils.text.Text
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.card.api.CardSecondFactorHelper
import com.yandex.bank.feature.card.internal.presentation.blurShadowBackground
import com.yandex.bank.widgets.common.LoadableInput
import databinding.CardActivationInputBinding
import holders.MaskParserHolder
import masks.MaskParser
import patterns.CardPattern
import patterns.PatternEditable
import ru.yandex.mobile.gasstations.R
import com.yandex.bank.core.mvp.SideEffect

/**
 * Takes its view model factory and second-factor helper through the constructor, so the platform
 * can recreate it only through a fragment factory that supplies them.
 */
internal class CardActivationFragment(
    private val viewModelFactory: CardActivationViewModel.Factory,
    private val secondFactorHelper: CardSecondFactorHelper
) : BaseMvvmFragment<CardActivationInputBinding, CardActivationViewState, CardActivationViewModel>(
    viewModelClass = CardActivationViewModel::class.java
) {

    /**
     * Created in createBinding and attached to the edit text on every Input render.
     */
    private var inputWatcher: CardActivationInputWatcher? = null
    /**
     * Formatter bound to currentInput and the current edit text; it is replaced whenever the
     * active pattern changes.
     */
    private var inputFormatter: InputFormatter? = null
    /**
     * The pattern now driving the input, compared by reference in render to detect a switch
     * between card and CVV entry.
     */
    private var currentInput: PatternEditable? = null
    /**
     * Built lazily, one per input state, on the first render that needs it, and reused afterwards
     * so its contents carry over when the user switches back and forth.
     */
    private var cvvText: PatternEditable? = null
    private var cardText: PatternEditable? = null
    /**
     * Last input state whose constraints were applied; null means none yet, which suppresses the
     * transition on the first Input render.
     */
    private var inputState: CardActivationInputState? = null
    /**
     * Computed from the first Input state in CARD mode and reused afterwards, so later changes to
     * cardNumberDigits do not change it; the placeholder below works the same way.
     */
    private var formattedCardNumber: Text.Constant? = null
    private var cardNumberPlaceholder: Text.Constant? = null

    /** Enabled, it swallows the system back press: see [setBackPressEnabled]. */
    private val backPressBlocker = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() = Unit
    }

    /**
     * Cloned from the CVV layout resource; it is lazy because it needs a context, and it is built
     * without locking because render is its only user.
     */
    private val cvvConstraints: ConstraintSet by lazy(mode = LazyThreadSafetyMode.NONE) {
        ConstraintSet().apply {
            clone(
                requireContext(),
                R.layout.bank_sdk_screen_card_activation_input_cvv
            )
        }
    }

    private val cardConstraints: ConstraintSet by lazy(mode = LazyThreadSafetyMode.NONE) {
        ConstraintSet().apply {
            clone(
                requireContext(),
                R.layout.bank_sdk_screen_card_activation_input_card
            )
        }
    }

    /**
     * A fresh AutoTransition is built on every read, so each input-state change gets its own
     * instance and listener; the status text and its children are left out of the animation.
     */
    private val inputStateTransition: AutoTransition
        get() = AutoTransition().apply {
            setOrdering(TransitionSet.ORDERING_TOGETHER)
            excludeChildren(binding.statusText, true)
            addListener(CardActivationTransitionListener(this@CardActivationFragment))
        }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CardActivationInputBinding {
        val binding = CardActivationInputBinding.inflate(inflater, container, false)
        with(binding) {
            // Close exits through the router directly, while the back button goes through the view
            // model's onBackClick.
            toolbar.setOnCloseButtonClickListener {
                viewModel.router.exit()
            }
            buttonBack.setOnClickListener {
                viewModel.onBackClick()
            }
            buttonContinue.setOnClickListener {
                viewModel.onSubmit()
            }
            inputWatcher = CardActivationInputWatcher(this@CardActivationFragment)
            error.setPrimaryButtonOnClickListener { viewModel.onContentReloadClick() }
            // The system soft keyboard is suppressed; the in-screen keyboard writes into the same
            // edit text through the input connection it is given below.
            activeInput.setCanShowSoftInputOnFocus(false)
            setPinButton.setOnClickListener {
                viewModel.onSetPinClick()
            }
            skipPinButton.setOnClickListener {
                viewModel.onSkipClick()
            }
            pollingError.setPrimaryButtonOnClickListener {
                // Retry restarts polling with the token when the second factor is Ready and has a
                // token; otherwise the flow is finished.
                val secondFactor = viewModel.getState().secondFactor as? SecondFactorState.Ready
                secondFactor?.token?.let {
                    viewModel.startPolling(it)
                } ?: viewModel.finishCallback.finish()
            }
            pollingError.setSecondaryButtonClickListener {
                viewModel.finishCallback.finish()
            }
            keyboard.setInputConnection(
                activeInput.editText.onCreateInputConnection(
                    EditorInfo()
                )
            )
        }
        return binding
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is CardActivationSideEffect.StatusWiggle -> {
                binding.statusText.wiggle(R.anim.bank_sdk_animation_wiggle)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Results of the activation second-factor request arrive through the parent fragment
        // manager, tied to this fragment's lifecycle, and the helper parses the bundle before it
        // reaches the view model.
        parentFragmentManager.setFragmentResultListener(
            CardSecondFactorHelper.Request.ACTIVATION.key,
            this
        ) { _, result ->
            viewModel.onSecondFactorResult(secondFactorHelper.parseSecondFactorResult(result))
        }
    }

    override fun onDestroyView() {
        inputFormatter?.let(binding.activeInput::setTextWatcher)
        // Dropping currentInput forces render on a recreated view to build a new InputFormatter
        // for the new edit text; cvvText, cardText and the cached card texts are kept.
        currentInput = null
        inputFormatter = null
        inputState = null
        inputWatcher = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered with the view lifecycle owner, so the blocker is removed when the view is
        // destroyed; render drives its enabled flag.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressBlocker)
        val cardShadow = binding.cardShadow
        // The blur needs real dimensions. If the shadow is already laid out with no pending
        // layout, the blur is queued at once; otherwise it waits for the next layout pass. In both
        // cases it runs once the view lifecycle is at least STARTED.
        if (ViewCompat.isLaidOut(cardShadow) && !cardShadow.isLayoutRequested) {
            viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                binding.cardShadow.blurShadowBackground()
            }
        } else {
            cardShadow.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed on the first call so the blur is scheduled only once.
                    view.removeOnLayoutChangeListener(this)
                    viewLifecycleOwner.lifecycleScope.launchWhenStarted {
                        binding.cardShadow.blurShadowBackground()
                    }
                }
            })
        }
    }

    override fun render(viewState: CardActivationViewState) {
        val isError = viewState is CardActivationViewState.Error
        // Error counts as a result screen: it gets an empty title, the close button and a blocked
        // back press.
        val isResult = (isError ||
                (viewState is CardActivationViewState.Result))
        val title = when {
            isResult -> Text.Empty.EMPTY
            else -> Text.Resource(R.string.bank_sdk_card_card_activation)
        }
        binding.toolbar.render { copy(title = title) }
        // The close button is shown only on result and error screens.
        binding.toolbar.setCloseButtonVisible(isResult)
        // Passing false while a result is shown enables the blocker, so a system back press does
        // nothing on result and error screens.
        setBackPressEnabled(!isResult)
        binding.error.render((viewState as? CardActivationViewState.Error)?.errorState)
        val isPollingError = viewState is CardActivationViewState.Result.PollingError
        binding.pollingError.render(
            (viewState as? CardActivationViewState.Result.PollingError)?.errorState
        )

        val isLoading = viewState is CardActivationViewState.Loading
        binding.keyboard.setSkeletonMode(isLoading)
        // Keys accept input only in the Input state; in Loading they are drawn as skeletons.
        binding.keyboard.isEnabled = viewState is CardActivationViewState.Input
        binding.loadingBackground.isVisible = isLoading
        binding.successGroup.isVisible = viewState is CardActivationViewState.Result.Success
        binding.progressGroup.isVisible = viewState is CardActivationViewState.Result.Progress
        binding.pollingErrorGroup.isVisible = isPollingError

        // Error renders nothing beyond the error view, so the card and input views keep whatever
        // they last showed.
        if (isError) return
        if (isLoading) {
            binding.loadingBackground.startShimmer()
        } else if (viewState is CardActivationViewState.Input) {
            binding.cardNumber.text = viewState.cardNumberText.toCharSequence(requireContext())
            bindImage(viewState.cardBackgroundImage, binding.cardBackground)
            bindImage(viewState.yandexLogoImage, binding.yandexLogo)
            val mBinding = binding
            inputWatcher?.let {
                mBinding.activeInput.setTextWatcher(it)
            }
            // Each pattern is created once per input state. A null patternLength falls back to 3
            // for CVV and 19 for card, and the card pattern covers only the digits not already in
            // cardNumberDigits (see createCardPattern).
            val editable: PatternEditable = when (viewState.inputState) {
                CardActivationInputState.CVV -> cvvText
                    ?: (createCardPattern(
                        digitsLength = viewState.patternLength ?: 3,
                        separatorInterval = 0,
                        initialText = ""
                    ) as PatternEditable).also { cvvText = it }

                CardActivationInputState.CARD -> cardText
                    ?: (createCardPattern(
                        digitsLength = viewState.patternLength ?: 19,
                        separatorInterval = 4,
                        initialText = viewState.cardNumberDigits
                    ) as PatternEditable).also { cardText = it }
            }
            // On the first Input render, or on a switch between CARD and CVV, the new pattern's
            // whole text is selected and a new InputFormatter is bound to the edit text.
            if (currentInput != editable) {
                editable.selectRange(0, editable.text.length)
                currentInput = editable
                inputFormatter?.let {
                    mBinding.activeInput.setTextWatcher(it)
                }
                inputFormatter = InputFormatter(
                    pattern = editable,
                    editText = mBinding.activeInput.editText
                )
            }
            mBinding.activeInput.updateState(true) {
                copy(
                    text = viewState.inputText.toCharSequence(requireContext()).toString(),
                    severity = LoadableInput.Severity.Regular.Default,
                    loadingIconMode = LoadableInput.LoadingState.DEFAULT,
                    sideTagText = viewState.inputTitle,
                    placeholder = when (viewState.inputState) {
                        CardActivationInputState.CVV -> null
                        CardActivationInputState.CARD -> {
                            // Walks PATTERN until as many digit characters as there are known
                            // digits have been passed; the rest, trimmed, becomes the hint. With a
                            // pattern of two four-digit groups joined by a space and four known
                            // digits, the loop stops at index 4, leaving the second group. No
                            // known digits gives the whole pattern, and more known digits than the
                            // pattern holds give an empty placeholder.
                            cardNumberPlaceholder ?: run {
                                val digits = viewState.cardNumberDigits
                                val count = digits.count { it.isDigit() }
                                val pattern = CardNumberPatterns.PATTERN
                                // Skip the part of the pattern already covered by the known digits
                                var leftDigits = count
                                var index = 0
                                while (index < pattern.length && leftDigits != 0) {
                                    pattern[index].let {
                                        if (it.isDigit()) {
                                            leftDigits--
                                        }
                                    }
                                    index++
                                }
                                val placeholder = if (leftDigits == 0) {
                                    pattern.substring(index)
                                } else {
                                    ""
                                }
                                Text.constant(placeholder.trim())
                                    .also { cardNumberPlaceholder = it }
                            }
                        }
                    },
                    normalModeEnabled = false,
                    normalModeText =
                    when (viewState.inputState) {
                        CardActivationInputState.CVV -> null
                        CardActivationInputState.CARD -> {
                            // Formatted once from the digits of cardNumberDigits. With no digits
                            // the length is 0, so the empty result also gets the trailing space.
                            formattedCardNumber ?: run {
                                val digits = viewState.cardNumberDigits.filter { it.isDigit() }
                                val cardNumber = CardNumberPatterns.format(digits)
                                // A trailing space when the digits fill whole groups of four
                                Text.constant(
                                    if (digits.length % 4 == 0) {
                                        cardNumber + " "
                                    } else {
                                        cardNumber
                                    }
                                ).also { formattedCardNumber = it }
                            }
                        }
                    },
                    isDigitsOnly = viewState.inputState == CardActivationInputState.CVV
                )
            }
            mBinding.activeInput.requestFocus()
            inputWatcher?.let {
                mBinding.activeInput.editText.addTextChangedListener(it)
            }
            // The status line takes its text from statusStyle and its color from the negative or
            // primary theme attribute.
            val statusStyle = viewState.statusStyle
            val color = when (statusStyle) {
                is StatusStyle.Negative -> R.attr.bankColor_textIcon_negative
                is StatusStyle.Primary -> R.attr.bankColor_textIcon_primary
            }
            with(binding.statusText) {
                text = statusStyle.text.toCharSequence(requireContext())
                bindTextColor(ColorModel.Attr(color))
            }
            // Constraints are applied only when the input state changes; the delayed transition is
            // skipped on the first application, so the initial layout appears without animation.
            if (inputState != viewState.inputState) {
                if (inputState != null) {
                    TransitionManager.beginDelayedTransition(binding.root, inputStateTransition)
                }
                when (viewState.inputState) {
                    CardActivationInputState.CVV -> cvvConstraints
                    CardActivationInputState.CARD -> cardConstraints
                }.applyTo(binding.root)
            }
            inputState = viewState.inputState
            binding.cardShadowElements.isVisible = viewState.showCardShadowElements
            binding.cardNumber.bindTextColor(ColorModel.Attr(viewState.numberTextColorRes))
            binding.labelCardNumber.bindTextColor(ColorModel.Attr(viewState.numberTextColorRes))
        }
    }

    /**
     * Enabling back press disables the blocker and disabling it enables the blocker, since the
     * blocker swallows presses while it is enabled.
     */
    private fun setBackPressEnabled(enabled: Boolean) {
        backPressBlocker.isEnabled = !enabled
    }

    override fun createViewModel(): CardActivationViewModel {
        return viewModelFactory.create(readParams())
    }

    /**
     * Builds a mask of '#' slots for the digits still to enter, adding a space after every
     * separatorInterval slots (none when it is 0), then parses the mask into a tokenizable
     * CardPattern; the slot count never goes below zero. For example, digitsLength 19 with 12
     * known digits gives 7 slots, '#### ###', which reversed becomes '### ####'. CVV with 3 and 0
     * gives '###'.
     */
    private fun createCardPattern(
        digitsLength: Int,
        separatorInterval: Int,
        initialText: String
    ): CardPattern {
        val digitsCount = initialText.count { it.isDigit() }
        val toInput = (digitsLength - digitsCount).let {
            if (it < 0) 0 else it
        }
        return buildString {
            (0 until toInput).forEach { index ->
                append('#')
                if (separatorInterval != 0 && (index + 1) % separatorInterval == 0) {
                    append(' ')
                }
            }
        }.trim().reversed().let {
            // Reversed so that an incomplete group comes first
            CardPattern.create((MaskParserHolder.get() as MaskParser).parse(it), isTokenizable = true)
        }
    }
}
