/*
 * Shows the outcome of a transfer and keeps it in step with the view model's state. createBinding
 * inflates the layout, builds the binding from required children and wires the auto-topup widgets
 * to the view model. onCreate reports analytics, announces the initial status, starts receiving
 * statuses and listens for authorization results. render compares each incoming state with what
 * the views already show and animates only the parts that changed. consumeSideEffect handles the
 * one-off announcements and snackbars.
 */
package com.yandex.bank.feature.transfer.internal.screens.result.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import autotopup.AutoTopupOffer
import binding.TransferResultBinding
import com.yandex.bank.core.analytics.AppAnalyticsReporter
import com.yandex.bank.core.design.animation.alphaIn
import com.yandex.bank.core.design.animation.alphaInWithEnd
import com.yandex.bank.core.design.animation.alphaOut
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.lazyScreenParams
import com.yandex.bank.feature.transfer.api.TransferResultScreenParams
import com.yandex.bank.core.utils.bindImage
import com.yandex.bank.core.utils.ext.view.setTextColorRes
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.SnackbarView
import com.yandex.bank.widgets.common.ToolbarView
import com.yandex.bank.widgets.common.WidgetWithButtonView
import com.yandex.bank.widgets.common.WidgetWithSwitchView
import resultstate.TransferResultSideEffect
import resultstate.TransferResultViewState
import ru.yandex.mobile.gasstations.R
import transferdeps.SecondFactorScreenProvider
import sideeffect.SideEffect
import transferstatus.toText

internal class TransferResultFragment(
    private val viewModelFactory: TransferResultViewModel.TransferResultViewModelFactory,
    private val secondFactorScreenProvider: SecondFactorScreenProvider,
) : BaseMvvmFragment<TransferResultBinding, TransferResultViewState, TransferResultViewModel>(
    false,
    viewModelClass = TransferResultViewModel::class.java,
) {

    /**
     * The binding is built by hand from the inflated view, so the layout and TransferResultBinding
     * must agree on every id.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): TransferResultBinding {
        val view = inflater.inflate(R.layout.bank_sdk_transfer_result, container, false)

        // Fails on the first required child that the layout does not contain
        fun <T : View> requireChild(id: Int): T =
            ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        val viewBinding = TransferResultBinding(
            view as ConstraintLayout,
            requireChild<BankButtonView>(R.id.actionButton),
            requireChild<WidgetWithButtonView>(R.id.autoTopupOfferButton),
            requireChild<WidgetWithSwitchView>(R.id.autoTopupOfferSwitch),
            requireChild<ImageView>(R.id.bankIcon),
            requireChild<OperationProgressView>(R.id.progressBar),
            requireChild<ToolbarView>(R.id.toolbar),
            requireChild<TextView>(R.id.transferComment),
            requireChild<TextView>(R.id.transferMessage),
            requireChild<SnackbarView>(R.id.transferResultSnackbar),
            requireChild<TextView>(R.id.transferTitle),
        )
        // The switch listener reads the view model state when it is clicked, not when the binding
        // is built, and forwards only a non-null offer; clicks with no offer do nothing.
        viewBinding.autoTopupOfferSwitch.setListener { viewModel.getState().autoTopupOffer?.let(viewModel::onAutoTopupOfferSwitchClicked) }
        viewBinding.autoTopupOfferButton.setListener(viewModel::onAutoTopupOfferButtonClicked)
        return viewBinding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The state is read once here, so the analytics event and the announcement describe the
        // status at creation time.
        val state = viewModel.getState()
        viewModel.analyticsInteractor.reportTransferPaymentInitiated(
            state.analyticsParams,
            AppAnalyticsReporter.TransferPaymentInitiatedChosenMethod.PHONE,
            null,
        )
        viewModel.emitSideEffect(
            TransferResultSideEffect.ShowAnnouncement(
                state.status.toText()
            )
        )
        // Status receiving starts after the initial announcement is emitted, so later statuses
        // arrive after the starting one.
        viewModel.startStatusesReceiving(null)
        val fragmentManager = parentFragmentManager
        secondFactorScreenProvider.requestKey()
        // Passing this as the lifecycle owner ties delivery to the fragment's lifecycle; results
        // under the key "request_key_authorization" go straight to onAuthorizationResult.
        fragmentManager.setFragmentResultListener(
            "request_key_authorization",
            this,
        ) { _, result -> viewModel.onAuthorizationResult(result) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            actionButton.setOnClickListener {
                viewModel.onActionButtonClicked()
            }
            // Closing the toolbar leaves the screen through the router rather than through the
            // view model.
            toolbar.setOnCloseButtonClickListener { router.exit() }
        }
    }

    /**
     * render is called for every state, so each block first checks whether its view already
     * matches, and repeated identical states do not restart animations.
     */
    override fun render(viewState: TransferResultViewState) {
        with(binding) {
            toolbar.render(viewState.toolbar)
            bindImage(viewState.bankImage, bankIcon)
            progressBar.apply {
                // A Hidden progress state collapses the bar to GONE; any other state makes it
                // VISIBLE, and the state is rendered in both cases.
                visibility = when (viewState.progress == OperationProgressView.State.Hidden) {
                    true -> View.GONE
                    false -> View.VISIBLE
                }
                render(viewState.progress)
            }
            viewState.title.also { titleDetails ->
                if (transferTitle.text != titleDetails.text) {
                    animateChange(transferTitle) {
                        transferTitle.text = titleDetails.text
                        transferTitle.setTextAppearance(titleDetails.textAppearance)
                        transferTitle.setTextColorRes(titleDetails.textColor)
                        fadeIn(transferTitle)
                    }
                }
            }
            viewState.message.also { messageDetails ->
                if (transferMessage.text != messageDetails.text) {
                    animateChange(transferMessage) {
                        transferMessage.text = messageDetails.text
                        transferMessage.setTextAppearance(messageDetails.textAppearance)
                        transferMessage.setTextColorRes(messageDetails.textColor)
                        fadeIn(transferMessage)
                    }
                }
            }
            viewState.comment.also { comment ->
                when {
                    // A blank comment, whether empty or whitespace only, fades the view out over
                    // 200 ms and keeps the old text.
                    comment.isBlank() -> transferComment.alphaOut(this@TransferResultFragment).setDuration(200)
                    // The same comment text needs no change, which avoids replaying the fade on
                    // every render.
                    transferComment.text == comment -> Unit
                    else -> {
                        // The view is made visible first so that a comment that was faded out
                        // earlier can be shown again.
                        transferComment.visibility = View.VISIBLE
                        animateChange(transferComment) {
                            transferComment.text = comment
                            fadeIn(transferComment)
                        }
                    }
                }
            }
            viewState.actionButtonText.also { actionText ->
                if (actionText == null) {
                    animateChange(actionButton) {
                        actionButton.render {
                            BankButtonView.State.Content(actionText)
                        }
                    }
                } else {
                    actionButton.render {
                        BankButtonView.State.Content(actionText)
                    }
                    actionButton.alphaIn(1f).apply {
                        setStartDelay(200)
                        setDuration(300)
                    }
                }
            }
            // The offer type decides which widget is updated; the other widget is not touched, and
            // a null offer leaves both as they are.
            when (val offer = viewState.autoTopupOffer) {
                is AutoTopupOffer.Button -> {
                    val buttonState = offer.state
                    autoTopupOfferButton.apply {
                        // A null button state hides the widget; otherwise it is shown, rendered
                        // and faded in.
                        visibility = if (buttonState != null) View.VISIBLE else View.GONE
                        buttonState?.let {
                            render(it)
                            fadeIn(this)
                        }
                    }
                }
                is AutoTopupOffer.Switch -> {
                    val switchState = offer.state
                    autoTopupOfferSwitch.apply {
                        // A null switch state hides the widget, in the same way as the button
                        // branch.
                        visibility = if (switchState != null) View.VISIBLE else View.GONE
                        switchState?.let {
                            render(it)
                            fadeIn(this)
                        }
                    }
                }
                null -> Unit
            }
        }
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        // Announcement text is resolved against the fragment's context and read out by
        // accessibility services from the root view; snackbar text goes to the snackbar view
        // unchanged.
        when (sideEffect) {
            is TransferResultSideEffect.ShowAnnouncement -> {
                binding.root.announceForAccessibility(sideEffect.text.toCharSequence(requireContext()))
            }
            is TransferResultSideEffect.ShowSnackbar -> {
                binding.transferResultSnackbar.show(sideEffect.text)
            }
        }
    }

    /**
     * The screen params are read lazily on first use here, so the view model is created with the
     * params passed to this screen.
     */
    override fun createViewModel(): TransferResultViewModel = viewModelFactory.create(screenParams)

    private val screenParams: TransferResultScreenParams by lazyScreenParams()

    /**
     * The action is handed to alphaInWithEnd instead of being run directly, so callers' text and
     * style updates happen through that 200 ms animation.
     */
    fun animateChange(view: View, action: () -> Unit) {
        view.alphaInWithEnd(this) { action() }.setDuration(200)
    }

    /**
     * Brings the view to full opacity over 300 ms with no delay; callers use it after swapping
     * content.
     */
    private fun fadeIn(view: View) {
        view.alphaIn(1f).apply {
            setStartDelay(0)
            setDuration(300)
        }
    }
}
