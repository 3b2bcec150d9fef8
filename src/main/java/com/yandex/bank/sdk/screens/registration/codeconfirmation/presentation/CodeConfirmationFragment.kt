package com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation

import android.os.Bundle
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBindings
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.screenParams
import com.yandex.bank.core.utils.ext.view.setTextColorAttr
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationViewModel.SideEffect
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.view.SmsCodeEditText
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.SnackBar
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.bottomsheet.showLogoutBottomSheet
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.keyboard.attachToCodeInput
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.CodeConfirmationBinding
import domain.CodeConfirmationInteractorFactory
import effects.ViewSideEffect
import feedback.FeedbackEvent
import haptic.performFeedback
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.Logger
import mvvm.MvvmView
import ru.yandex.mobile.gasstations.R
import screen.CodeConfirmationViewState
import screen.CodeInputWatcher
import utils.getDrawableOrThrow
import utils.withTrailingIcon
import viewext.context
import viewext.shake

/**
 * Code confirmation screen. The view model is built from the screen params through an interactor,
 * so every instance is tied to the params it was opened with.
 */
class CodeConfirmationFragment(
    private val viewModelFactory: CodeConfirmationViewModel.CodeConfirmationViewModelFactory,
    private val codeConfirmationInteractorFactory: CodeConfirmationInteractorFactory,
) : BaseMvvmFragment<CodeConfirmationViewModel, CodeConfirmationViewState, CodeConfirmationBinding>(
    softInputMode = 48,
    viewModelClass = CodeConfirmationViewModel::class.java
), MvvmView {

    private val params: CodeConfirmationParams by screenParams()

    override fun createViewModel(): CodeConfirmationViewModel {
        return viewModelFactory.create(codeConfirmationInteractorFactory.create(params))
    }

    override fun createViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CodeConfirmationBinding {
        val view = inflater.inflate(R.layout.bank_sdk_screen_code_confirmation, container, false)
        // id always holds the view being looked up, so when a lookup fails the exception below
        // names exactly that view.
        var id = R.id.bank_sdk_change_account_link
        run binding@{
            // Each missing view leaves the run block early and falls through to the throw, instead
            // of building a binding with a null field.
            val bankSdkChangeAccountLink = ViewBindings.findChildViewById<TextView>(view, id) ?: return@binding
            id = R.id.codeInput
            val codeInput = ViewBindings.findChildViewById<SmsCodeEditText>(view, id) ?: return@binding
            id = R.id.getNewCodeButton
            val getNewCodeButton = ViewBindings.findChildViewById<TextView>(view, id) ?: return@binding
            id = R.id.headerTextView
            val headerTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@binding
            id = R.id.infoMessage
            val infoMessage = ViewBindings.findChildViewById<TextView>(view, id) ?: return@binding
            id = R.id.keyboard
            val keyboard = ViewBindings.findChildViewById<NumberKeyboardView>(view, id) ?: return@binding
            id = R.id.shimmerLayout
            val shimmerLayout = ViewBindings.findChildViewById<ShimmerFrameLayout>(view, id) ?: return@binding
            id = R.id.shimmerLayoutForRetryButton
            val shimmerLayoutForRetryButton =
                ViewBindings.findChildViewById<ShimmerFrameLayout>(view, id) ?: return@binding
            id = R.id.supportButton
            val supportButton = ViewBindings.findChildViewById<BankButtonView>(view, id) ?: return@binding
            id = R.id.textsContainer
            val textsContainer = ViewBindings.findChildViewById<FrameLayout>(view, id) ?: return@binding
            id = R.id.timer
            val timer = ViewBindings.findChildViewById<TextView>(view, id) ?: return@binding
            id = R.id.titleTextView
            val titleTextView = ViewBindings.findChildViewById<TextView>(view, id) ?: return@binding
            id = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<ToolbarView>(view, id) ?: return@binding
            // The layout root must be a ConstraintLayout; any other root fails this cast.
            return CodeConfirmationBinding(
                view as ConstraintLayout,
                bankSdkChangeAccountLink,
                codeInput,
                getNewCodeButton,
                headerTextView,
                infoMessage,
                keyboard,
                shimmerLayout,
                shimmerLayoutForRetryButton,
                supportButton,
                textsContainer,
                timer,
                titleTextView,
                toolbar
            )
        }
        // `id` holds the first view that could not be found
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        requireViewBinding().apply {
            bankSdkChangeAccountLink.setOnClickListener {
                showLogoutDialog()
            }

            toolbar.setOnCloseButtonClickListener {
                requireViewModel().onClosePressed()
            }

            codeInput.addTextChangedListener(
                CodeInputWatcher(this, this@CodeConfirmationFragment)
            )
            getNewCodeButton.setOnClickListener {
                requireViewModel().onGetNewCodeClick()
            }

            keyboard.attachToCodeInput(codeInput)
        }
    }

    override fun consumeSideEffect(sideEffect: ViewSideEffect) {
        // Effects of any other type become null and end in the else branch.
        when (val effect = sideEffect as? SideEffect) {
            is SideEffect.Announce -> {
                requireViewBinding().root.announceForAccessibility(effect.text.toCharSequence(requireContext()))
            }
            is SideEffect.CodeCheckFailed -> {
                // On failure the input turns the negative colour, vibrates, shakes, is announced
                // and is cleared. Otherwise only the normal colour is restored.
                if (effect.failed) {
                    requireViewBinding().apply {
                        codeInput.setTextColorAttr(R.attr.bankColor_textIcon_negative)
                        requireContext().performFeedback(FeedbackEvent.Error)
                        shimmerLayout.shake()
                        // Clear the wrong code after a short pause
                        lifecycleScope.launch {
                            // The pause keeps the wrong code visible while the shake plays;
                            // clearing at once would hide it.
                            delay(300)
                            requireViewBinding().codeInput.setText("")
                        }
                        root.announceForAccessibility(
                            requireContext().getText(R.string.bank_sdk_common_accessibility_sms_invalid_code)
                        )
                    }
                } else {
                    requireViewBinding().run {
                        codeInput.setTextColorAttr(R.attr.bankColor_textIcon_primary)
                    }
                }
            }
            SideEffect.ShowLogoutDialog -> showLogoutDialog()
            is SideEffect.FragmentResult -> {
                // The result is posted under params.fragmentKey; the logout path clears the same
                // key so no stale result stays behind.
                parentFragmentManager.setFragmentResult(
                    params.fragmentKey,
                    effect.result
                )
            }
            is SideEffect.ShowSnackBar -> {
                SnackBar.show(requireActivity(), effect.message)
            }
            else -> Unit
        }
    }

    override fun onViewStateChange(viewState: CodeConfirmationViewState) {
        updateCommonState(viewState.commonState)
        val viewBinding = requireViewBinding()
        viewBinding.run {
            toolbar.render(viewState.toolbar)

            val header = viewState.header.toCharSequence(viewBinding.context)
            // Text is set only when it changed, so repeated states don't reset the view.
            if (header != headerTextView.text) {
                headerTextView.text = header
            }
            val title = viewState.title.toCharSequence(viewBinding.context)
            if (titleTextView.text != title) {
                titleTextView.text = title
            }

            codeInput.setCodeLength(viewState.codeLength)

            if (viewState.isCodeLoading) shimmerLayout.b()
            else shimmerLayout.c()

            // The info message replaces the texts container and the new-code button; they are
            // never shown together with it.
            textsContainer.isVisible = viewState.infoMessage == null

            getNewCodeButton.isVisible = viewState.isGetNewCodeButtonVisible && viewState.infoMessage == null

            if (viewState.isRetryButtonLoading) shimmerLayoutForRetryButton.b()
            else shimmerLayoutForRetryButton.c()
            val requestCodeText = viewBinding.context.getString(R.string.bank_sdk_common_request_another_code_sms)
            // The label and its trailing icon are rebuilt on every state change.
            getNewCodeButton.text = SpannableString.valueOf(requestCodeText)
                .withTrailingIcon(viewBinding.context.getDrawableOrThrow(R.drawable.bank_sdk_ic_arrow_short_forward))

            supportButton.isVisible = viewState.isSupportButtonVisible
            // The listener is replaced on every render, so only one is ever attached.
            supportButton.setOnClickListener {
                requireViewModel().onSupportPressed()
            }

            infoMessage.isVisible = viewState.infoMessage != null
            infoMessage.text = viewState.infoMessage?.toCharSequence(infoMessage.context)
            // A null colour leaves whatever colour was set before, not a default.
            viewState.infoMessageColor?.let { infoMessage.setTextColorAttr(it) }

            timer.isVisible = viewState.timerText != null
            timer.text = viewState.timerText?.toCharSequence(timer.context)

            bankSdkChangeAccountLink.isGone = viewState.changeAccountLink == null
            // Focus is requested on every render, so the code input keeps it after each state
            // update.
            codeInput.requestFocus()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The tick loop runs only while the fragment is at least started and is suspended below
        // that. The first tick fires at once, then one follows every second.
        lifecycleScope.launchWhenStarted {
            while (currentCoroutineContext().isActive) {
                requireViewModel().onReachTimerTick()
                delay(1000)
            }
        }
    }

    /**
     * Back is always consumed here; the view model decides how the screen closes.
     */
    override fun onBackPressed(): Boolean {
        requireViewModel().onClosePressed()
        return true
    }

    private fun showLogoutDialog() {
        showLogoutBottomSheet(this) {
            // A failure to clear the result is logged and does not stop the logout.
            try {
                parentFragmentManager.clearFragmentResult(params.fragmentKey)
            } catch (e: IllegalStateException) {
                Logger.error(e, "clearFragmentResult error")
            }
            val viewModel = requireViewModel()
            viewModel.logoutInteractor.logout()
            // After logout the flow restarts from the start screen, replacing this one rather than
            // stacking on it.
            viewModel.router.replaceScreen(viewModel.screenFactory.createStartScreen())
        }
    }
}
