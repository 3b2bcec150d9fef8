/*
 * Drives an SMS code confirmation screen: it builds the view binding by hand, sends user actions
 * to the view model, and draws each view state it receives. Keyboard presses go into the code
 * field, and a text watcher built from the binding and this fragment reacts to what is typed.
 * One-off events from the view model make accessibility announcements, show an error or restore
 * the code field, and deliver a result through the parent fragment manager under the key from the
 * screen params. Logging out clears that result and sends the user back to the initial screen.
 */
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
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.core.utils.ext.view.setTextColorAttr
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.CodeConfirmationViewModel.Event
import com.yandex.bank.sdk.screens.registration.codeconfirmation.presentation.view.SmsCodeEditText
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.bottomsheet.showLogoutConfirmation
import com.yandex.bank.widgets.common.keyboard.NumberKeyboardView
import com.yandex.bank.widgets.common.keyboard.bindToEditText
import com.yandex.bank.widgets.common.shimmer.ShimmerFrameLayout
import databinding.CodeConfirmationBinding
import domain.CodeConfirmationInteractorFactory
import com.yandex.bank.core.mvp.SideEffect
import feedback.FeedbackEvent
import com.yandex.bank.core.presentation.BackPressHandler
import haptic.performFeedback
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import ru.yandex.mobile.gasstations.R
import screen.CodeInputWatcher
import utils.getDrawableOrThrow
import utils.withTrailingIcon
import viewext.context
import viewext.shake

internal class CodeConfirmationFragment(
    private val viewModelFactory: CodeConfirmationViewModel.Factory,
    private val codeConfirmationInteractorFactory: CodeConfirmationInteractorFactory,
) : BaseMvvmFragment<CodeConfirmationBinding, CodeConfirmationViewState, CodeConfirmationViewModel>(
    viewModelClass = CodeConfirmationViewModel::class.java
), BackPressHandler {

    /**
     * Read lazily from the fragment's screen arguments, so it is first touched when the view model
     * or a fragment result needs it.
     */
    private val params: CodeConfirmationParams by lazyScreenParams()

    override fun createViewModel(): CodeConfirmationViewModel {
        // Each view model gets its own interactor built from this screen's params.
        return viewModelFactory.create(codeConfirmationInteractorFactory.create(params))
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CodeConfirmationBinding {
        // Passing false leaves attaching the view to the container to the fragment machinery.
        val view = inflater.inflate(R.layout.bank_sdk_screen_code_confirmation, container, false)
        // Holds the ID being looked up, so after a failed lookup it names the view that is
        // missing.
        var id = R.id.bank_sdk_change_account_link
        // Each lookup returns from this labelled block as soon as a view is not found, and skips
        // the binding construction below.
        run binding@{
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
            // The root of the layout must be a ConstraintLayout, or this cast throws
            // ClassCastException.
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
        // Only reached when some required child view is absent from the inflated layout.
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        binding.apply {
            bankSdkChangeAccountLink.setOnClickListener {
                showLogoutDialog()
            }

            toolbar.setOnCloseButtonClickListener {
                viewModel.onBackPressed()
            }

            // The watcher is given both the binding and this fragment.
            codeInput.addTextChangedListener(
                CodeInputWatcher(this, this@CodeConfirmationFragment)
            )
            getNewCodeButton.setOnClickListener {
                viewModel.requestOtp()
            }

            // Digits typed on the on-screen number keyboard go into the code field.
            keyboard.bindToEditText(codeInput)
        }
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // A side effect that is not an Event becomes null here and ends in the else branch, so it
        // is ignored.
        when (val effect = sideEffect as? Event) {
            is Event.ShowLoadingText, is Event.ShowErrorText -> {
                // Both event types carry a text, and only one of the two casts can succeed.
                val text = (effect as? Event.ShowLoadingText)?.text ?: (effect as? Event.ShowErrorText)?.text
                // Nothing is announced when the event has no text.
                text?.let { binding.root.announceForAccessibility(it.toCharSequence(requireContext())) }
            }
            is Event.CodeUpdated -> {
                // On failure the input turns the negative colour, vibrates, shakes, is announced
                // and is cleared. Otherwise the normal colour is restored and the code shown.
                if (effect.codeState == CodeConfirmationViewState.CodeState.ERROR) {
                    binding.apply {
                        codeInput.setTextColorAttr(R.attr.bankColor_textIcon_negative)
                        requireContext().performFeedback(FeedbackEvent.Error)
                        shimmerLayout.shake()
                        // Clear the wrong code after a short pause
                        lifecycleScope.launch {
                            // The 300 ms pause leaves the wrong code on screen while the shake and
                            // feedback play. The coroutine is cancelled if the fragment's
                            // lifecycle is destroyed first.
                            delay(300)
                            binding.codeInput.setText("")
                        }
                        root.announceForAccessibility(
                            requireContext().getText(R.string.bank_sdk_common_accessibility_sms_invalid_code)
                        )
                    }
                } else {
                    binding.run {
                        codeInput.setTextColorAttr(R.attr.bankColor_textIcon_primary)
                        // Setting the same text again would fire the text watchers once more and
                        // reset the cursor, so the text is only replaced when it differs.
                        if (codeInput.text.toString() != effect.code) codeInput.setText(effect.code)
                    }
                }
            }
            is Event.CloseWithResult -> {
                // The result bundle goes to whoever listens on params.fragmentKey, and this call
                // does not close the screen itself.
                parentFragmentManager.setFragmentResult(
                    params.fragmentKey,
                    effect.bundle
                )
            }
            else -> Unit
        }
    }

    /**
     * Runs for every new view state, so the text fields are only updated when their content has
     * changed.
     */
    override fun render(viewState: CodeConfirmationViewState) {
        val viewBinding = binding
        viewBinding.run {
            toolbar.render(viewState.toolbar)

            val header = viewState.header.toCharSequence(viewBinding.context)
            if (header != headerTextView.text) {
                headerTextView.text = header
            }
            val title = viewState.title.toCharSequence(viewBinding.context)
            if (titleTextView.text != title) {
                titleTextView.text = title
            }

            codeInput.setCodeLength(viewState.codeLength)

            if (viewState.isCodeLoading) shimmerLayout.start()
            else shimmerLayout.stop()

            // An info message replaces the texts block. For example, infoMessage = null shows the
            // container, and any non-null message hides it.
            textsContainer.isVisible = viewState.infoMessage == null

            // The button needs both conditions: when it is marked visible but an info message is
            // present, it stays hidden.
            getNewCodeButton.isVisible = viewState.isGetNewCodeButtonVisible && viewState.infoMessage == null

            if (viewState.isRetryButtonLoading) shimmerLayoutForRetryButton.start()
            else shimmerLayoutForRetryButton.stop()
            val requestCodeText = viewBinding.context.getString(R.string.bank_sdk_common_request_another_code_sms)
            // The label and its trailing arrow icon are built again on every render.
            getNewCodeButton.text = SpannableString.valueOf(requestCodeText)
                .withTrailingIcon(viewBinding.context.getDrawableOrThrow(R.drawable.bank_sdk_ic_arrow_short_forward))

            supportButton.isVisible = viewState.isSupportButtonVisible
            // The listener is set again on each render, so a click uses the support URL from the
            // latest state. When that URL is null, a click does nothing.
            supportButton.setOnClickListener {
                viewState.supportUrl?.let(viewModel::onSupportClicked)
            }

            infoMessage.isVisible = viewState.infoMessage != null
            infoMessage.text = viewState.infoMessage?.toCharSequence(infoMessage.context)
            // When no colour is given, the info message keeps whatever colour it had before.
            viewState.infoMessageColor?.let { infoMessage.setTextColorAttr(it) }

            timer.isVisible = viewState.timerText != null
            timer.text = viewState.timerText?.toCharSequence(timer.context)

            bankSdkChangeAccountLink.isGone = viewState.changeAccountLink == null
            // Focus returns to the code field after every render.
            codeInput.requestFocus()
        }
    }

    /**
     * The view model decides whether the back press is consumed.
     */
    override fun onBackPressed(): Boolean = viewModel.onBackPressed()

    private fun showLogoutDialog() {
        // The block runs only once the user confirms the logout.
        showLogoutConfirmation(this) {
            try {
                // An IllegalStateException while clearing the stored result is logged instead of
                // thrown, so the logout below still happens.
                parentFragmentManager.clearFragmentResult(params.fragmentKey)
            } catch (e: IllegalStateException) {
                Logger.error("clearFragmentResult error", e)
            }
            viewModel.authManager.logout()
            // The current screen is replaced by the initial one rather than stacked on top of it.
            viewModel.router.replaceScreen(viewModel.screens.initialScreen())
        }
    }
}
