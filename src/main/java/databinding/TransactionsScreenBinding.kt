/*
 * Inflates the transactions screen and binds its toolbar, swipe-to-refresh layout, transactions
 * list, error view and content container. The shimmer placeholder is found once and exposed as a
 * lambda ViewBinding whose root is that view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.yandex.bank.widgets.common.ErrorView
import com.yandex.bank.widgets.common.ToolbarView
import ru.yandex.mobile.gasstations.R

/** The views of layout/bank_sdk_screen_transactions; [shimmer] is its loading placeholder. */
class TransactionsScreenBinding private constructor(
    private val rootView: LinearLayout,
    val shimmer: ViewBinding,
    val contentContainer: LinearLayout,
    val toolbar: ToolbarView,
    val swipeRefresh: SwipeRefreshLayout,
    val transactions: RecyclerView,
    val error: ErrorView
) : ViewBinding {

    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TransactionsScreenBinding {
            // Inflated with false so the result is the layout root, which the LinearLayout cast
            // below relies on; attaching is done by hand.
            val root = inflater.inflate(R.layout.bank_sdk_screen_transactions, parent, false)
            // A null parent leaves the root detached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            // Captured once, so the lambda ViewBinding below returns this same view from every
            // getRoot call.
            val shimmer = root.findViewById<View>(R.id.shimmer)
            return TransactionsScreenBinding(
                root as LinearLayout,
                ViewBinding { shimmer },
                root.findViewById(R.id.contentContainer),
                root.findViewById(R.id.toolbar),
                root.findViewById(R.id.swipeRefresh),
                root.findViewById(R.id.transactions),
                root.findViewById(R.id.error)
            )
        }
    }
}
