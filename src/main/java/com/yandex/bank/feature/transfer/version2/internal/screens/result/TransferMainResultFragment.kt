/*
 * Shows the result screen of a transfer by drawing a view state into a fixed set of views, and
 * sends user actions back to the view model. The view model is built from screen params read from
 * the fragment arguments. The binding inflates the layout and looks up each required child view.
 * Render fades views in or out, and redraws text only when it changes. A two-factor confirmation
 * result registered in onViewCreated sends a verification token to callConfirm, and any other
 * result to onActionClick, the same handler the primary button uses.
 */
package com.yandex.bank.feature.transfer.version2.internal.screens.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.yandex.bank.core.design.animation.animateAlpha
import com.yandex.bank.core.design.animation.fadeIn
import com.yandex.bank.core.design.animation.fadeOut
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.lazyArgs
import com.yandex.bank.core.utils.bindImageModel
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.feature.transfer.version2.api.TransferTwoFactorScreenProvider
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import databinding.BankSdkTransferMainResultBinding
import ru.yandex.mobile.gasstations.R
import resultscreen.TransferMainResultViewState

internal class TransferMainResultFragment(
    private val viewModelFactory: TransferMainResultViewModel.Factory,
    private val twoFactorScreenProvider: TransferTwoFactorScreenProvider,
) : BaseMvvmFragment<BankSdkTransferMainResultBinding, TransferMainResultViewState, TransferMainResultViewModel>(
    false,
    viewModelClass = TransferMainResultViewModel::class.java
) {

    companion object {
        const val defaultValue = 0
    }

    /**
     * Read lazily from the fragment arguments, so the first access must come after the arguments
     * are set; createViewModel is what reads them.
     */
    private val screenParams by lazyArgs<TransferMainResultScreenParams>()

    private val resultViewModel: TransferMainResultViewModel
        get() = viewModel as TransferMainResultViewModel

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Result of the two-factor confirmation screen
        setFragmentResultListener(
            TransferTwoFactorScreenProvider.Request.CONFIRM_TRANSFER.key,
        ) { _, bundle ->
            when (val result = twoFactorScreenProvider.parseResult(bundle)) {
                is TransferTwoFactorScreenProvider.TwoFactorResult.VerificationToken -> resultViewModel.callConfirm(result.verificationToken)
                else -> resultViewModel.onActionClick()
            }
        }

        // Closing the toolbar leaves through the view model's router, while the primary button
        // shares its handler with the non-token two-factor branch above.
        with(binding as BankSdkTransferMainResultBinding) {
            toolbar.setOnCloseButtonClickListener { resultViewModel.router.exit() }

            transferMainResultPrimaryButton.setOnClickListener { resultViewModel.onActionClick() }
        }
    }

    /**
     * Inflates the layout without attaching it to the container, then looks up the seven required
     * children one after another. The id variable always holds the id of the last lookup tried, so
     * a failure names exactly that view. For example, if the toolbar and comment are found but the
     * description is not, id is transferMainResultDescription when the exception is built.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BankSdkTransferMainResultBinding {
        val view = inflater.inflate(R.layout.bank_sdk_transfer_main_result, container, false)
        var id = R.id.toolbar
        val toolbar = ViewBindings.findChildViewById<ToolbarView>(view, id)
        if (toolbar != null) {
            id = R.id.transferMainResultComment
            val comment = ViewBindings.findChildViewById<TextView>(view, id)
            if (comment != null) {
                id = R.id.transferMainResultDescription
                val description = ViewBindings.findChildViewById<TextView>(view, id)
                if (description != null) {
                    id = R.id.transferMainResultIcon
                    val icon = ViewBindings.findChildViewById<AppCompatImageView>(view, id)
                    if (icon != null) {
                        id = R.id.transferMainResultPrimaryButton
                        val primaryButton = ViewBindings.findChildViewById<BankButtonView>(view, id)
                        if (primaryButton != null) {
                            id = R.id.transferMainResultProgressBar
                            val progressBar = ViewBindings.findChildViewById<OperationProgressView>(view, id)
                            if (progressBar != null) {
                                id = R.id.transferMainResultTitle
                                val title = ViewBindings.findChildViewById<TextView>(view, id)
                                if (title != null) {
                                    return BankSdkTransferMainResultBinding(
                                        view as ConstraintLayout,
                                        toolbar,
                                        comment,
                                        description,
                                        icon,
                                        primaryButton,
                                        progressBar,
                                        title
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the nested lookups returned null.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    /**
     * The factory receives the screen params, which ties the view model to the arguments this
     * fragment was opened with.
     */
    override fun createViewModel(): TransferMainResultViewModel = viewModelFactory.create(screenParams)

    /**
     * Each part of the state maps to one view. The title, description and comment are compared
     * with the text already shown, after it is resolved with the context. Repeating the same state
     * therefore leaves them untouched. The button and any null parts are animated again on every
     * call.
     */
    override fun render(state: TransferMainResultViewState) {
        val viewState = state as TransferMainResultViewState
        with(binding as BankSdkTransferMainResultBinding) {
            toolbar.render(viewState.toolbar)
            bindImageModel(viewState.image, transferMainResultIcon)
            val progress = viewState.progress
            with(transferMainResultProgressBar) {
                render(progress)
            }
            val title = viewState.title
            with(transferMainResultTitle) {
                // The title is never null here, so this view is only ever faded in, never hidden.
                if (text != title.text.toCharSequence(requireContext())) {
                    animateAppear {
                        isVisible = true
                        text = title.text.toCharSequence(requireContext())
                        setTextAppearance(title.appearanceRes)
                        animateOpaque()
                    }
                }
            }

            val description = viewState.description
            with(transferMainResultDescription) {
                // A null description fades the view out. A non-null one is made visible before the
                // fade-in starts, whereas the title and comment become visible inside the fade-in
                // callback.
                if (description != null) {
                    if (text != description.text.toCharSequence(requireContext())) {
                        isVisible = true
                        animateAppear {
                            text = description.text.toCharSequence(requireContext())
                            setTextAppearance(description.appearanceRes)
                            animateOpaque()
                        }
                    }
                } else {
                    animateHide()
                }
            }
            val button = viewState.button
            with(transferMainResultPrimaryButton) {
                // Null button text fades the button out. Otherwise the content is rendered again
                // on every call, with no check against the current label.
                if (button.buttonText != null) {
                    animateAppear {
                        render { BankButtonView.State.Content(button.buttonText) }
                        isVisible = true
                        animateOpaque()
                    }
                } else {
                    animateHide()
                }
            }

            val comment = viewState.comment
            with(transferMainResultComment) {
                // The comment keeps the text appearance set in the layout; only its text and
                // visibility change.
                if (comment != null) {
                    if (text != comment.toCharSequence(requireContext())) {
                        animateAppear {
                            isVisible = true
                            text = comment.toCharSequence(requireContext())
                            animateOpaque()
                        }
                    }
                } else {
                    animateHide()
                }
            }
        }
    }

    /**
     * Starts a 200 ms fade-in tied to this fragment and hands the block to fadeIn as its callback.
     * The callers use this block to set the new text, style and visibility.
     */
    private fun View.animateAppear(onTransitionEnd: () -> Unit) {
        fadeIn(this@TransferMainResultFragment) {
            onTransitionEnd()
        }.setDuration(200L)
    }

    /**
     * Starts a 200 ms fade-out tied to this fragment; the view's content is left as it is.
     */
    private fun View.animateHide() {
        fadeOut(this@TransferMainResultFragment).setDuration(200L)
    }

    /**
     * Animates alpha to 1.0 over 300 ms with no start delay, so a view whose content was just
     * replaced inside an appear callback ends fully opaque.
     */
    private fun View.animateOpaque() {
        val animator = animateAlpha(1.0F)
        animator.setStartDelay(0L)
        animator.setDuration(300L)
    }
}
