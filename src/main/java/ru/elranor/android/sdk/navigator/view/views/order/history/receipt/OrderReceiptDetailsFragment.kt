/*
 * Shows one receipt as a web page inside a bottom dialog, with a toolbar that can close the dialog
 * or share the receipt. The receipt is read lazily from the arguments under "KEY_RECEIPT", and the
 * router is read lazily from the hosting activity. Both are first read in onViewCreated, after
 * onCreateDialog has supplied the TankerBottomDialog host.
 */
package ru.elranor.android.sdk.navigator.view.views.order.history.receipt

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kotlinx.android.synthetic.main.tanker_fragment_bottom_web_view.*
import ru.elranor.android.sdk.navigator.models.data.Receipt
import ru.elranor.android.sdk.navigator.view.views.order.history.OrderHistoryRouter
import ru.elranor.navigation.BaseRouterProvider
import ru.elranor.ui.bottomdialog.TankerBottomDialog
import ru.yandex.mobile.gasstations.R

class OrderReceiptDetailsFragment : DialogFragment() {

    companion object {
        /**
         * Uses the typed getSerializable on API 33 and above, and the untyped call with a safe
         * cast below that. A missing entry or one of another type yields null, which the !! turns
         * into a NullPointerException.
         */
        fun getReceipt(args: Bundle): Receipt {
            return (if (Build.VERSION.SDK_INT >= 33) {
                args.getSerializable("KEY_RECEIPT", Receipt::class.java)
            } else {
                args.getSerializable("KEY_RECEIPT") as? Receipt
            })!!
        }
    }

    /**
     * Resolved on first use, so reading it before the fragment is attached makes requireActivity
     * throw. A host that is not a BaseRouterProvider, or whose router is not an
     * OrderHistoryRouter, fails with ClassCastException.
     */
    private val router: Lazy<OrderHistoryRouter> = lazy {
        (requireActivity() as BaseRouterProvider).getRouter() as OrderHistoryRouter
    }

    private val receipt: Lazy<Receipt> = lazy {
        getReceipt(requireArguments())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.tanker_fragment_bottom_web_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tankerToolbar.title = getString(R.string.tanker_bill_title)

        tankerToolbar.inflateMenu(R.menu.menu_receipt_details)
        // Closes the dialog only when it is a TankerBottomDialog, which onCreateDialog always
        // returns.
        tankerToolbar.onBackClick = {
            (dialog as? TankerBottomDialog)?.dismiss()
        }
        tankerToolbar.onMenuClick = {
            when (it.itemId) {
                R.id.share -> {
                    // A missing or blank receipt url is not shared
                    receipt.value.url?.takeIf { url -> url.isNotBlank() }
                        ?.let { url ->
                            router.value.shareReceipt(url)
                        }
                    // Share counts as handled even when the url was skipped. Any other item
                    // returns false.
                    true
                }
                else -> false
            }
        }

        webView.getSettings().builtInZoomControls = true
        // Starts the page at 100 percent scale, and the zoom controls let the user change it.
        webView.setInitialScale(100)
        webView.loadUrl(receipt.value.urlHtml)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return TankerBottomDialog(
            requireContext()
        )
    }

}
