/*
 * Bottom-sheet dialog fragment whose layout holds a toolbar and a web view. The toolbar title and
 * the page URL both come from the fragment's arguments bundle. The URL is loaded once the view is
 * created, and the toolbar's back action dismisses the dialog.
 */
package ru.elranor.android.sdk.navigator.view.views.web

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import metrics.Dimens
import dialogs.BaseBottomDialogFragment
import ru.elranor.android.sdk.navigator.view.widgets.webview.WebViewWrapper
import ru.elranor.ui.TankerToolbar
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R

class TankerBottomWebDialogFragment : BaseBottomDialogFragment() {

    companion object {

        private const val KEY_URL = "KEY_URL"
        private const val KEY_TITLE = "KEY_TITLE"

    }

    /**
     * Read lazily, so requireArguments runs only when the view is set up and throws if no bundle
     * was set. A missing title becomes an empty string.
     */
    private val titleLazy = lazy { requireArguments().getString(KEY_TITLE) }
    /**
     * The arguments must hold KEY_URL, otherwise !! throws on first access in onViewCreated.
     */
    private val urlLazy = lazy { requireArguments().getString(KEY_URL)!! }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog through the parent's createBottomDialog and sets a top offset of 80
        // density units, for example 240 px at density 3.
        return super.createBottomDialog(savedInstanceState).apply {
            setTopOffset(offset = 80f * Dimens.density)
        }
    }

    override fun createBottomDialog(savedInstanceState: Bundle?): TankerBottomDialog {
        return super.createBottomDialog(savedInstanceState).apply {
            setTopOffset(offset = 80f * Dimens.density)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.tanker_fragment_bottom_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TankerToolbar>(R.id.tankerToolbar).run {
            title = titleLazy.value ?: ""
            // The dialog is only dismissed when it is a TankerBottomDialog; any other dialog type
            // makes the back click do nothing.
            onBackClick = { (dialog as? TankerBottomDialog)?.dismiss() }
        }

        requireView().findViewById<WebViewWrapper>(R.id.webView).run {
            loadUrl(urlLazy.value)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
