/*
 * Shows a PDF that a view model downloads, moving between loading, error and loaded states, and
 * offers a share button. The binding is built by looking up each required child view.
 * onViewCreated wires the toolbar, error and share buttons to view-model calls, and render redraws
 * the screen from each PdfViewState. Share requests return as ShareFileEffect side effects that
 * open a chooser. The pdfRendered flag, used by both render and onDestroyView, stops the document
 * from being reloaded on every loaded state while the same view exists.
 */
package com.yandex.bank.feature.pdf.internal.ui

import com.yandex.bank.core.utils.errorLog
import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.play.core.assetpacks.v0
import com.pdfview.PDFView
import com.yandex.bank.core.mvp.BaseMvvmFragment
import com.yandex.bank.core.navigation.requireScreenParams
import com.yandex.bank.core.utils.dto.common.FailDataException
import com.yandex.bank.feature.pdf.api.PdfLoaderScreenParams
import com.yandex.bank.widgets.common.BankButtonView
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import du.PdfViewState
import com.yandex.bank.core.mvp.SideEffect
import com.yandex.bank.core.presentation.BackPressHandler
import j8.ViewLookup
import o20.PdfLoaderBinding
import ol.RegionDecoderFactory
import ql.ImageLocation
import ru.yandex.mobile.gasstations.R

internal class PdfLoaderFragment(
    private val viewModelProvider: PdfLoaderViewModel.PdfLoaderViewModelFactory,
) : BaseMvvmFragment<
        PdfLoaderBinding,
        PdfViewState,
        PdfLoaderViewModel,
        >(false, viewModelClass = PdfLoaderViewModel::class.java), BackPressHandler {

    /**
     * True once the current view holds a loaded document; render sets it from the last state, and
     * onDestroyView clears it so a recreated view loads the file again.
     */
    private var pdfRendered = false

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): PdfLoaderBinding {
        val view = inflater.inflate(R.layout.bank_sdk_fragment_pdf_loader, container, false)
        // Id of the view being looked up, reported if it is missing
        var id = R.id.buttonFrame
        // The lookups are nested, so the first missing view ends the chain; for example, if
        // pdfShareButton is absent, id stays R.id.pdfShareButton and the exception below names
        // that resource.
        val buttonFrame = ViewLookup.findChild(view, R.id.buttonFrame) as FrameLayout?
        if (buttonFrame != null) {
            id = R.id.errorView
            val errorView = ViewLookup.findChild(view, R.id.errorView) as ErrorView?
            if (errorView != null) {
                id = R.id.loaderTitle
                val loaderTitle = ViewLookup.findChild(view, R.id.loaderTitle) as TextView?
                if (loaderTitle != null) {
                    id = R.id.pdfShareButton
                    val pdfShareButton = ViewLookup.findChild(view, R.id.pdfShareButton) as BankButtonView?
                    if (pdfShareButton != null) {
                        id = R.id.pdfView
                        val pdfView = ViewLookup.findChild(view, R.id.pdfView) as PDFView?
                        if (pdfView != null) {
                            id = R.id.progress
                            val progress = ViewLookup.findChild(view, R.id.progress) as CircularProgressIndicator?
                            if (progress != null) {
                                id = R.id.toolbar
                                val toolbar = ViewLookup.findChild(view, R.id.toolbar) as ToolbarView?
                                if (toolbar != null) {
                                    return PdfLoaderBinding(
                                        view as ConstraintLayout,
                                        buttonFrame,
                                        errorView,
                                        loaderTitle,
                                        pdfShareButton,
                                        pdfView,
                                        progress,
                                        toolbar,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun consumeSideEffect(sideEffect: SideEffect) {
        when (sideEffect) {
            is PdfLoaderViewModel.ShareFileEffect -> {
                // The read-URI grant flag, together with clipData holding the same URI, lets the
                // app picked in the chooser open the file behind the URI.
                val shareIntent = Intent().apply {
                    type = "application/pdf"
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, sideEffect.uri)
                    clipData = ClipData.newRawUri("", sideEffect.uri)
                }
                v0.d0(requireActivity(), Intent.createChooser(shareIntent, null))
            }
        }
    }

    /**
     * Back works like the toolbar close button: it reports the exit event, leaves through the
     * router, and returns true in every case.
     */
    override fun onBackPressed(): Boolean {
        val viewModel = getViewModel()
        viewModel.analytics.tracker.reporter.reportEvent("load.pdf.screen.exit", null)
        viewModel.router.exit()
        return true
    }

    override fun onDestroyView() {
        pdfRendered = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setOnCloseButtonClickListener {
            val viewModel = getViewModel()
            viewModel.analytics.tracker.reporter.reportEvent("load.pdf.screen.exit", null)
            viewModel.router.exit()
        }
        // The primary error button retries by starting the download again.
        binding.errorView.setPrimaryButtonOnClickListener {
            getViewModel().startDownload()
        }
        binding.errorView.setSecondaryButtonClickListener {
            // Only a FailDataException that carries a cta gives the secondary button an action;
            // any other error or a null cta makes the click do nothing, and an action the handler
            // refuses is only logged.
            val action = (getViewModel().state.error as? FailDataException)?.cta
            if (action != null) {
                if (!getViewModel().actionClickHandler.handleAction(action)) {
                    errorLog("Can't handle action", details = "action: \"$action\"")
                }
            }
        }
        binding.pdfShareButton.setOnClickListener {
            getViewModel().sharePdf()
        }
    }

    override fun render(value: PdfViewState) {
        val isLoaded = value is PdfViewState.LoadedState
        if (isLoaded) {
            // When the previous render already showed a loaded state, the document is not set
            // again, so repeated LoadedState emissions do not reset it; a null file leaves the
            // view untouched.
            if (!pdfRendered) {
                (value as PdfViewState.LoadedState).file?.let {
                    with(binding.pdfView) {
                        q1 = it
                        // The file path becomes the image source, and the region decoder factory
                        // is built around this same PDF view before setImage is called.
                        val source = ImageLocation.fromPath(it.path)
                        setRegionDecoderFactory(RegionDecoderFactory(this))
                        setImage(source)
                    }
                }
            }
        } else if (value != PdfViewState.LoadingState && value is PdfViewState.ErrorState) {
            binding.errorView.render(value.state)
        }

        // The toolbar shows progress on its right side for both loading and error, and hides it
        // once the document is loaded.
        val rightPart = when (value) {
            is PdfViewState.LoadedState -> ToolbarView.ToolbarState.ToolbarRightPart.Hidden
            is PdfViewState.ErrorState,
            PdfViewState.LoadingState,
            -> ToolbarView.ToolbarState.ToolbarRightPart.Progress()
        }
        binding.toolbar.render {
            copy(rightPart = rightPart)
        }
        setEnabled(isLoaded)
        // Visibility is worked out from the state on every render, so exactly one of these is
        // shown: the error view, the loading title with progress, or the PDF view. The share
        // button frame also needs showButton in the loaded state.
        binding.errorView.isVisible = value is PdfViewState.ErrorState
        binding.loaderTitle.isVisible = value is PdfViewState.LoadingState
        binding.progress.isVisible = value is PdfViewState.LoadingState
        binding.pdfView.isVisible = isLoaded
        binding.buttonFrame.isVisible = isLoaded && (value as PdfViewState.LoadedState).showButton
        // Set last, so the next render can tell whether the document is already in the view.
        pdfRendered = isLoaded
    }

    /**
     * The view model is built from the injected factory and this screen's params; the params must
     * be PdfLoaderScreenParams, or the cast throws.
     */
    override fun createViewModel(): PdfLoaderViewModel {
        return viewModelProvider.create(requireScreenParams() as PdfLoaderScreenParams)
    }

    companion object {
        const val ZERO = 0
    }
}
