/*
 * Binds the rows of a transaction list: a page error with a refresh view, a loader, and a div row
 * built in code. The error and loader bindings inflate detached and add their root to the parent
 * only on request; the div binding sets its own layout params instead of inflating.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.core.divkit.ui.BankDivView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_item_transaction_error: the retry of a page that failed. */
class BankSdkItemTransactionErrorBinding private constructor(private val rootView: FrameLayout, val refreshButton: View) :
    ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * Lets Java callers call inflate as a static method.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BankSdkItemTransactionErrorBinding {
            // Inflated with false so the returned view is the layout root, which the FrameLayout
            // cast needs.
            val root = inflater.inflate(R.layout.bank_sdk_item_transaction_error, parent, false)
            // With a null parent nothing is attached, whatever attachToParent says.
            if (attachToParent) parent?.addView(root)
            return BankSdkItemTransactionErrorBinding(root as FrameLayout, root.findViewById(R.id.refreshButton))
        }
    }
}

/** The views of layout/bank_sdk_item_transaction_loader. */
class BankSdkItemTransactionLoaderBinding private constructor(private val rootView: FrameLayout) : ViewBinding {
    override fun getRoot(): FrameLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BankSdkItemTransactionLoaderBinding(
                (inflater.inflate(R.layout.bank_sdk_item_transaction_loader, parent, false) as FrameLayout).also { if (attachToParent) parent?.addView(it) }
            )
    }
}

/** A list row that shows a div. */
class DivWidgetBinding private constructor(val view: BankDivView) : ViewBinding {
    override fun getRoot(): BankDivView = view

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?) = DivWidgetBinding(
            BankDivView(inflater.context).apply {
                // A view built in code starts without layout params; these make it fill the
                // parent's width and wrap its content's height.
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        )
    }
}
