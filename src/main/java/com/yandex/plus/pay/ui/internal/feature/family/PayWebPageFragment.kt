package com.yandex.plus.pay.ui.internal.feature.family

import android.view.View
import android.widget.Button
import com.yandex.plus.home.webview.WebViewController
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbar
import com.yandex.plus.pay.ui.api.toolbar.PlusPayToolbarController
import drawables.PayToolbarRouter
import fragments.BaseTarifficatorFragment
import payconfig.PlusPayConfig
import ru.yandex.mobile.gasstations.R
import scopes.requireScope
import viewutils.setOnClickAction

/**
 * A payment screen that shows one web page on the family invite screen's layout (the family invite and the contacts
 * pages): its [webViewController] follows the screen's pause and resume, [bindFrame] wires the toolbar's close and the
 * skip button, [showPage] shows the page once it is loaded and the progress until then.
 */
internal abstract class PayWebPageFragment : BaseTarifficatorFragment(R.layout.pay_sdk_fragment_family) {

    protected abstract val webViewController: WebViewController

    /**
     * The controller pauses before the fragment's own pause and resumes after its resume, so it is
     * only active inside the resumed window.
     */
    override fun onPause() {
        webViewController.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        webViewController.onResume()
    }

    /** The toolbar's close goes to [onClose] and the skip button to [onSkip]; returns the toolbar's controller. */
    protected fun bindFrame(toolbar: PlusPayToolbar, skipButton: Button, onClose: () -> Unit, onSkip: () -> Unit): PlusPayToolbarController {
        skipButton.setOnClickAction(onSkip)
        return PlusPayToolbarController(toolbar, requireScope().get<PayToolbarRouter>(), requireScope().get<PlusPayConfig>().imageLoader, onClose)
    }

    protected fun showPage(webView: View, progressBar: View, loaded: Boolean) {
        webView.visibility = if (loaded) View.VISIBLE else View.GONE
        progressBar.visibility = if (loaded) View.GONE else View.VISIBLE
    }
}
