/*
 * Shows a screen that fetches a PDF link, rendering either a loading title with a progress spinner
 * or an error view, and exits through the router when the toolbar's close button is pressed.
 * createBinding inflates the layout and binds its four views by hand. onViewCreated wires the
 * buttons, and each listener reads the view model's current state at the moment it is clicked.
 * render then switches visibility and the toolbar's right part according to the PdfLoaderViewState
 * it receives from the view model.
 */
package com.yandex.bank.feature.pdf.internal.ui.deprecated

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.viewbinding.ViewBindings
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.mvp.BaseViewModel
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.feature.pdf.api.PdfLoaderScreenParams
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import databinding.DeprecatedPdfLoaderViewBinding
import logging.Logger
import pdfloader.PdfLoaderState
import pdfloader.PdfLoaderViewState
import ru.yandex.mobile.gasstations.R

internal class DeprecatedPdfLoaderFragment(
    private val viewModelProvider: DeprecatedPdfLoaderViewModel.ViewModelFactory
) : BaseMvvmFragment<PdfLoaderViewState, PdfLoaderState, DeprecatedPdfLoaderViewBinding, DeprecatedPdfLoaderViewModel>(
    false,
    viewModelClass = DeprecatedPdfLoaderViewModel::class.java
) {

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): DeprecatedPdfLoaderViewBinding {
        val view = inflater.inflate(R.layout.bank_sdk_deprecated_fragment_pdf_loader, container, false)
        // Tracks the first required view that could not be found, for the error message
        var missingId = R.id.errorView
        // Each lookup that succeeds moves missingId on to the next id, so a failure at any step
        // reports the first view that was not found.
        val errorView = ViewBindings.findChildViewById<ErrorView>(view, R.id.errorView)
        if (errorView != null) {
            missingId = R.id.loaderTitle
            val loaderTitle = ViewBindings.findChildViewById<TextView>(view, R.id.loaderTitle)
            if (loaderTitle != null) {
                missingId = R.id.progress
                val progress = ViewBindings.findChildViewById<CircularProgressIndicator>(view, R.id.progress)
                if (progress != null) {
                    missingId = R.id.toolbar
                    val toolbar = ViewBindings.findChildViewById<ToolbarView>(view, R.id.toolbar)
                    if (toolbar != null) {
                        // The layout's root view must be a ConstraintLayout, or this cast throws.
                        return DeprecatedPdfLoaderViewBinding(
                            view as ConstraintLayout,
                            errorView,
                            loaderTitle,
                            progress,
                            toolbar
                        )
                    }
                }
            }
        }
        // This is reached only when a lookup returned null; it fails with the resource name rather
        // than a raw numeric id.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setOnCloseButtonClickListener {
            viewModel.router.exit()
        }
        binding.errorView.setPrimaryButtonOnClickListener {
            with(viewModel) {
                // If a url has already been loaded, the primary button opens it in a web view;
                // with no url, it calls startDownload again as a retry.
                state.url?.let { url ->
                    router.navigateTo(webViewScreenProvider.createScreen(url))
                } ?: startDownload()
            }
        }
        binding.errorView.setSecondaryButtonClickListener {
            with(viewModel) {
                (state.error as? FailDataException)?.let { error ->
                    val action = error.action
                    // Only a FailDataException carries an action. When the resolver returns false,
                    // the action is only logged and nothing else happens.
                    if (action != null && !pdfDeeplinkResolver.resolve(action)) {
                        Logger.error("Can't handle action", details = "action: \"$action\"")
                    }
                }
            }
        }
    }

    override fun render(viewState: PdfLoaderViewState) {
        // isError is computed before the when so that it can pick the toolbar's right part below.
        val isError = viewState is PdfLoaderViewState.Error
        when (viewState) {
            is PdfLoaderViewState.Error -> binding.errorView.render(viewState.state)
            PdfLoaderViewState.Loading -> Unit
            is PdfLoaderViewState.Failure -> binding.errorView.render(viewState.state)
        }
        // Error hides the toolbar's right part, while Failure and Loading show a default Button;
        // any other state throws.
        val rightState = when {
            isError -> ToolbarView.ToolbarState.ToolbarRightPart.None
            viewState is PdfLoaderViewState.Failure -> ToolbarView.ToolbarState.ToolbarRightPart.Button()
            viewState == PdfLoaderViewState.Loading -> ToolbarView.ToolbarState.ToolbarRightPart.Button()
            else -> throw NoWhenBranchMatchedException()
        }
        binding.toolbar.render {
            copy(rightPart = rightState)
        }
        // For the three states handled above, Error and Failure show only errorView and Loading
        // shows only the title and the progress indicator.
        binding.errorView.isVisible = viewState is PdfLoaderViewState.Failure || isError
        binding.loaderTitle.isVisible = viewState is PdfLoaderViewState.Loading
        binding.progress.isVisible = viewState is PdfLoaderViewState.Loading
    }

    override fun createViewModel(): BaseViewModel<*, *> {
        // The view model receives the screen params that were passed to this fragment.
        return viewModelProvider.create(args = requireScreenParams<PdfLoaderScreenParams>())
    }

}
