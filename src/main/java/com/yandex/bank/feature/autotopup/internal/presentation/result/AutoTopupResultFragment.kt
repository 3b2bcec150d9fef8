/*
 * Shows the result screen of an auto top-up. It builds the view binding by hand, sends button taps
 * to the view model, and redraws the screen from each view state it receives. The view model comes
 * from the injected factory, which is given the parameters read from the fragment's arguments.
 * createBinding must succeed before onViewCreated and render run, because both of them use
 * binding. Each optional part of the state controls whether its own view is visible.
 */
package com.yandex.bank.feature.autotopup.internal.presentation.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import autotopupresult.AutoTopupResultViewState
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.argsLazy
import com.yandex.bank.core.utils.bindImageModel
import com.yandex.bank.core.utils.text.toCharSequence
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.OperationProgressView
import com.yandex.bank.widgets.common.ToolbarView
import databinding.AutoTopupResultBinding
import ru.yandex.mobile.gasstations.R

internal class AutoTopupResultFragment(
    private val viewModelFactory: AutoTopupResultViewModel.Factory,
) : BaseMvvmFragment<AutoTopupResultBinding, AutoTopupResultViewState, AutoTopupResultViewModel>(
    false,
    viewModelClass = AutoTopupResultViewModel::class.java,
) {

    /**
     * This is a lazy delegate, so it is first read when createViewModel asks the factory for a
     * view model.
     */
    private val params by argsLazy<AutoTopupResultParams>()

    override fun createViewModel(): AutoTopupResultViewModel {
        return viewModelFactory.create(params)
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): AutoTopupResultBinding {
        // Because attachToParent is false, the container only supplies layout params, and the
        // inflated view is returned without being attached to it.
        val view = inflater.inflate(R.layout.bank_sdk_auto_topup_result, container, false)
        // Children are looked up in turn; the id of the first missing one is reported
        var id = R.id.autoTopupSuccessDescription
        val autoTopupSuccessDescription = ViewBindings.findChildViewById<TextView>(view, id)
        if (autoTopupSuccessDescription != null) {
            id = R.id.autoTopupSuccessTitle
            val autoTopupSuccessTitle = ViewBindings.findChildViewById<TextView>(view, id)
            if (autoTopupSuccessTitle != null) {
                id = R.id.bankIcon
                val bankIcon = ViewBindings.findChildViewById<ImageView>(view, id)
                if (bankIcon != null) {
                    id = R.id.primaryButton
                    val primaryButton = ViewBindings.findChildViewById<BankButtonView>(view, id)
                    if (primaryButton != null) {
                        id = R.id.progressBar
                        val progressBar = ViewBindings.findChildViewById<OperationProgressView>(view, id)
                        if (progressBar != null) {
                            id = R.id.secondaryButton
                            val secondaryButton = ViewBindings.findChildViewById<BankButtonView>(view, id)
                            if (secondaryButton != null) {
                                id = R.id.toolbar
                                val toolbar = ViewBindings.findChildViewById<ToolbarView>(view, id)
                                if (toolbar != null) {
                                    // This line is reached only when all seven children were
                                    // found. The root is cast to ConstraintLayout, so a layout
                                    // with any other root type throws ClassCastException here.
                                    return AutoTopupResultBinding(
                                        view as ConstraintLayout,
                                        autoTopupSuccessDescription,
                                        autoTopupSuccessTitle,
                                        bankIcon,
                                        primaryButton,
                                        progressBar,
                                        secondaryButton,
                                        toolbar
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the id of the first lookup that returned null. For example, if bankIcon
        // is absent, id stays R.id.bankIcon and primaryButton and the views after it are never
        // searched.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            primaryButton.setOnClickListener {
                viewModel.onPrimaryButtonClicked()
            }
            secondaryButton.setOnClickListener {
                viewModel.onSecondaryButtonClicked()
            }
            // The close button skips the view model's click handlers and exits directly through
            // its router.
            toolbar.setOnCloseButtonClickListener {
                viewModel.router.exit()
            }
        }
    }

    /**
     * render applies one whole view state to the views, so every visible element is set again on
     * each call.
     */
    override fun render(viewState: AutoTopupResultViewState) {
        with(binding) {
            val image = viewState.image
            image.bindImageModel(bankIcon)
            autoTopupSuccessTitle.text = viewState.title.toCharSequence(requireContext())
            // The text is assigned even when it is null, and the view is then set to GONE so it
            // takes up no space in the layout.
            autoTopupSuccessDescription.text = viewState.description?.toCharSequence(requireContext())
            autoTopupSuccessDescription.visibility = if (viewState.description != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Visibility and rendering both depend on the same null check. When the button state
            // is null, the button keeps its last rendered content, but it stays hidden.
            primaryButton.visibility = if (viewState.primaryButton != null) {
                View.VISIBLE
            } else {
                View.GONE
            }
            viewState.primaryButton?.let { button ->
                primaryButton.render { button }
            }
            // This follows the same rule as the primary button, with the if branches written the
            // other way round.
            secondaryButton.visibility = if (viewState.secondaryButton == null) {
                View.GONE
            } else {
                View.VISIBLE
            }
            viewState.secondaryButton?.let { button ->
                secondaryButton.render { button }
            }

            // The progress view is rendered on every call, whatever the button and description
            // state is.
            progressBar.render(viewState.progress)
        }
    }

    companion object {
        const val INITIAL_INDEX = 0
    }
}
